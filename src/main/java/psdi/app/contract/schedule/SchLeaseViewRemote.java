package psdi.app.contract.schedule;

import java.rmi.RemoteException;
import psdi.app.contract.lease.LeaseViewRemote;
import psdi.util.MXException;

/**
 * A lease contract with the payment schedule of its lines.
 */
public interface SchLeaseViewRemote extends LeaseViewRemote
{
	/**
	 * Throws unless the lease is approved and has payment terms.
	 */
	public void canReviseSchedule() throws MXException, RemoteException;

	public void reviseSchedule() throws MXException, RemoteException;
}
