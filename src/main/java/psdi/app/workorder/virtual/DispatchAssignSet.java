package psdi.app.workorder.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

/**
 * The dispatch dialog of the assignment manager: adding its row carries out the action chosen.
 */
public class DispatchAssignSet extends NonPersistentMboSet
{
	public DispatchAssignSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new DispatchAssign(ms);
	}
}
