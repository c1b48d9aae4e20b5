package psdi.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.app.workorder.WORemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;

/**
 * The application bean of work orders.
 */
public class WOAppBean extends AppBean
{
	/**
	 * Puts the current work order, one in history, back in edit history mode, so that its
	 * history records may be changed again.
	 */
	public int EDITHIST() throws MXException, RemoteException
	{
		WORemote wo = (WORemote) getMbo();
		// With no current work order, nothing is done and the event still returns 1.
		if (wo != null)
		{
			wo.editHistory();
			refreshTable();
		}
		return 1;
	}

	/**
	 * Reads the application's work orders again, the current one staying current.
	 */
	public void resetMboSetRemote() throws MXException, RemoteException
	{
		MboRemote wo = getMbo();
		// An unsaved record, or no record, gives -1, so nothing is looked up after reset.
		long uniqueId = wo == null || wo.toBeAdded() ? -1L : wo.getUniqueIDValue();
		// The id is read before reset, because reset drops the current record.
		reset();
		if (uniqueId >= 0)
			getMboForUniqueId(uniqueId);
	}

	/**
	 * Makes a release from the current work order and saves it; the work order stays current.
	 */
	public int createRelease() throws MXException, RemoteException
	{
		WORemote wo = (WORemote) getMbo();
		wo.createRelease();
		// The save follows createRelease, so the release is stored before the page is refreshed.
		save();
		sessionContext.queueRefreshEvent();
		return 1;
	}

	/**
	 * The planned labor selected on the Actuals tab (Select Planned Labor) is reported as labor of
	 * the work order, with its hours.
	 */
	public int copyPlannedLaborToLabTransSet(MboSetRemote plannedLabor) throws MXException, RemoteException
	{
		((WORemote) getMbo()).copyLaborToLabTransSet(plannedLabor);
		// The structure event redraws the tables now that labor rows were added.
		fireStructureChangedEvent();
		return 1;
	}

	/**
	 * Whether the application's records take a repair facility: those whose object has the
	 * REPAIRFACILITY attribute.
	 */
	public boolean appSupportsRepairFacilities()
	{
		try
		{
			MboSetRemote set = getMboSet();
			// A null set counts as no support.
			return set != null && set.getMboSetInfo().getAttribute("REPAIRFACILITY") != null;
		}
		catch (Exception e)
		{
			// Any failure reading the set's info also counts as no support.
			return false;
		}
	}
}
