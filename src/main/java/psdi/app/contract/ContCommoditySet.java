package psdi.app.contract;

import java.rmi.RemoteException;

import psdi.app.company.CompCommoditySet;
import psdi.mbo.MboServerInterface;

/**
 * The commodity groups and codes that a contract covers (CONTCOMMODITY), kept as a company's are,
 * by contract number.
 */
public class ContCommoditySet extends CompCommoditySet implements ContCommoditySetRemote
{
	public ContCommoditySet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * The company commodity logic keys its rows by this attribute, so here the owner is the
	 * contract number.
	 */
	protected String getOwnerKey()
	{
		return "contractnum";
	}
}
