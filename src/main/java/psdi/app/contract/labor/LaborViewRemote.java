package psdi.app.contract.labor;

import java.rmi.RemoteException;
import psdi.app.craft.CraftRateSetRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A labor rate contract: the price adjustment of its craft rates.
 */
public interface LaborViewRemote extends MboRemote
{
	/**
	 * Adjusted rates are first written as NEWUNITCOST by applyPriceAdjustment, then made the rates
	 * by this method.
	 */
	public void applyPriceToLines() throws MXException, RemoteException;

	public void applyPriceAdjustment(CraftRateSetRemote rates) throws MXException, RemoteException;
}
