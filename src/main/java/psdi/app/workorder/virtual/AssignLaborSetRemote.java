package psdi.app.workorder.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.util.MXException;

/**
 * Remote interface of the search for labor to assign.
 */
public interface AssignLaborSetRemote extends NonPersistentMboSetRemote
{
	/**
	 * The labor with free hours in the date range and at the location of the search.
	 */
	public MboSetRemote getLaborSet() throws MXException, RemoteException;
}
