package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of inventory reservations.
 */
public class InvReserveSet extends MboSet implements InvReserveSetRemote
{
	public InvReserveSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * Deletes the reservations of the set that a material request made (MRNUM given).
	 */
	public void deleteAllMRReservations() throws MXException, RemoteException
	{
		// Reservations with no MR number are kept.
		for (int i = 0; getMbo(i) != null; i++)
		{
			if (!getMbo(i).isNull("mrnum"))
				getMbo(i).delete();
		}
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		// Records are plain Mbo.
		return new Mbo(ms);
	}
}
