package psdi.app.workorder.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Remote view of the input for making a job plan from a work order.
 */
public interface JPFromWOInputRemote extends MboRemote
{
	/**
	 * Gives the input the next job plan number.
	 */
	public void setJPAutoKey() throws MXException, RemoteException;
}
