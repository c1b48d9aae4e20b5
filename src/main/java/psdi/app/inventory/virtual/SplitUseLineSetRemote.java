package psdi.app.inventory.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.util.MXException;

/**
 * The usage lines of a usage to be split, as their callers see them.
 */
public interface SplitUseLineSetRemote extends NonPersistentMboSetRemote
{
	/**
	 * Each call goes over RMI and may fail with RemoteException as well as MXException.
	 */
	public MboSetRemote setSplitUseLineSet() throws MXException, RemoteException;

	public void autoSplitRecordSet() throws MXException, RemoteException;

	public void validateSplitLines() throws MXException, RemoteException;

	public void addInvUseLineSplitRecords() throws MXException, RemoteException;
}
