package psdi.webclient.beans.repfacility;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * An application bean whose records are followed up with a work order at a repair facility: it
 * makes the follow-up work order in the set of the create work order dialog, says whether it may
 * be saved, and works before and after its save.
 */
public interface FollowUpWithRepairFacilities
{
	/**
	 * Adds and fills the work order in the given set. TicketAppBean returns null when it has no
	 * current record.
	 */
	public MboRemote createFollowUp(MboSetRemote workorderSet) throws MXException, RemoteException;

	/**
	 * False leaves the work order unsaved.
	 */
	public boolean canSaveFollowUp(MboRemote workorder) throws MXException, RemoteException;

	/**
	 * Called just before the save.
	 */
	public void beforeFollowUpSave(MboRemote workorder) throws MXException, RemoteException;

	/**
	 * Called only once the save is done.
	 */
	public void afterFollowUpSave(MboRemote workorder) throws MXException, RemoteException;
}
