/*
 * Set of lease contracts with payment schedules. Each record is a SchLeaseView, and this set adds
 * no contract type filter.
 */
package psdi.app.contract.schedule;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;

/**
 * The lease contracts with their payment schedules.
 */
public class SchLeaseViewSet extends MboSet
{
	public SchLeaseViewSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		return new SchLeaseView(ms);
	}
}
