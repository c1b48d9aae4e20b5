package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Remote interface of the set of inventory reservations.
 */
public interface InvReserveSetRemote extends MboSetRemote
{
	/**
	 * Deletes the reservations of the set that a material request made.
	 */
	public void deleteAllMRReservations() throws MXException, RemoteException;
}
