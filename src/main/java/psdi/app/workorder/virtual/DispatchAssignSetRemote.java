package psdi.app.workorder.virtual;

import java.rmi.RemoteException;

import psdi.mbo.NonPersistentMboSetRemote;
import psdi.util.MXException;

/**
 * The dispatch dialog of the assignment manager.
 */
public interface DispatchAssignSetRemote extends NonPersistentMboSetRemote
{
	/**
	 * Does nothing if the dialog has no row yet.
	 */
	public void saveAssignSet() throws MXException, RemoteException;
}
