package psdi.app.contract;

import java.rmi.RemoteException;

import psdi.app.item.CommoditySetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A set of the commodity groups and codes that a contract covers (CONTCOMMODITY).
 */
public interface ContCommoditySetRemote extends MboSetRemote
{
	/**
	 * Both copy methods take commodity sets; the code variant is also given the group that the
	 * codes belong to.
	 */
	public void copyFromCommodityGroupSet(CommoditySetRemote groups) throws MXException, RemoteException;

	public void copyFromCommodityCodeSet(CommoditySetRemote codes, String group) throws MXException, RemoteException;
}
