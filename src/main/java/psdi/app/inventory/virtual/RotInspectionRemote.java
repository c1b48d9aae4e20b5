package psdi.app.inventory.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A rotating shipment inspection line, as its callers see it.
 */
public interface RotInspectionRemote extends MboRemote
{
	/**
	 * Declared remote, so each call may cross RMI and throw RemoteException.
	 */
	public void shipRecChangeStatus(MboSetRemote rotInspectionLineSet) throws MXException, RemoteException;
}
