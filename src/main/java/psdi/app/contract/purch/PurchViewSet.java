package psdi.app.contract.purch;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;

/**
 * The purchase contracts.
 */
public class PurchViewSet extends MboSet
{
	public PurchViewSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		return new PurchView(ms);
	}
}
