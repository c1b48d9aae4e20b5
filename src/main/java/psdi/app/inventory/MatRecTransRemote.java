package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A material receipt or transfer, as its callers see it.
 */
public interface MatRecTransRemote extends MboRemote
{
	/**
	 * A rotating receipt is accepted or rejected whole, never in part.
	 */
	public void transferForRotatingShipments() throws MXException, RemoteException;

	public void rejectsForRotatingShipments() throws MXException, RemoteException;
}
