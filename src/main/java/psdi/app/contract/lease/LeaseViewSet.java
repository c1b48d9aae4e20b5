package psdi.app.contract.lease;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;

/**
 * The lease and rental contracts.
 */
public class LeaseViewSet extends MboSet
{
	public LeaseViewSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		return new LeaseView(ms);
	}
}
