package psdi.app.contract.labor;

import java.rmi.RemoteException;
import psdi.app.contract.Contract;
import psdi.app.craft.CraftRateSetRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A labor rate contract (LABORVIEW on CONTRACT), whose lines are the rates of crafts (CRAFTRATE).
 */
public class LaborView extends Contract implements LaborViewRemote
{
	public LaborView(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * Price adjustment and the applying of prices work on craft rates, in their RATE attribute,
	 * instead of contract lines.
	 */
	protected String getLinesRelationship()
	{
		return "CRAFTRATE";
	}

	protected String costAttribute()
	{
		return "rate";
	}

	/**
	 * The same adjustment as for contract lines, but taking a craft rate set.
	 */
	public void applyPriceAdjustment(CraftRateSetRemote rates) throws MXException, RemoteException
	{
		adjustPrices(rates);
	}
}
