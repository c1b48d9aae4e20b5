package psdi.app.company;

import java.rmi.RemoteException;

import psdi.app.item.CommoditySetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A set of the commodity groups and codes that a company supplies (COMPCOMMODITY).
 */
public interface CompCommoditySetRemote extends MboSetRemote
{
	/**
	 * Adds a group row for each selected group that the set lacks.
	 */
	public void copyFromCommodityGroupSet(CommoditySetRemote groups) throws MXException, RemoteException;

	/**
	 * Adds a code row under the group for each selected code that the set lacks.
	 */
	public void copyFromCommodityCodeSet(CommoditySetRemote codes, String group) throws MXException, RemoteException;
}
