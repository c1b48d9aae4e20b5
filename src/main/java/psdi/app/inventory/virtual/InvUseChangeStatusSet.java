package psdi.app.inventory.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

/**
 * Non-persistent set behind the change status dialog of an inventory usage.
 */
public class InvUseChangeStatusSet extends NonPersistentMboSet
{
	public InvUseChangeStatusSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * Every row is an InvUseChangeStatus, filled from the owning usage when added.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new InvUseChangeStatus(ms);
	}
}
