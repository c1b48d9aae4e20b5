package psdi.webclient.beans.workman;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

/**
 * Base of the assignment manager's dialogs: they reach the manager's calendar ("amcalendar"), its
 * labor list and its work list. A dialog on a set of its own opens on a new record of it.
 */
public class AMBaseBean extends DataBean
{
	protected void initialize() throws MXException, RemoteException
	{
		super.initialize();
		// A non-persistent set gets a record only while it is still empty, so initializing again
		// does not add a second one.
		if (getMboSet() instanceof NonPersistentMboSetRemote && getMbo(0) == null)
			insert();
	}

	public DataBean getAMCalendarViewBean() throws MXException, RemoteException
	{
		// The calendar bean is looked up by id in the session, so every dialog shares the
		// manager's calendar.
		return Utility.getDataBean(sessionContext, "amcalendar");
	}

	public MboSetRemote getAMCalendarViewSet() throws MXException, RemoteException
	{
		return getAMCalendarViewBean().getMboSet();
	}

	public MboSetRemote getAMLaborCraftRateSet() throws MXException, RemoteException
	{
		return getWorkmanAppBean().getAMLaborTableBean().getMboSet();
	}

	private WorkmanAppBean getWorkmanAppBean()
	{
		// This cast holds only while the dialog is opened from the assignment manager application.
		return (WorkmanAppBean) app.getAppBean();
	}

	public int resetLaborList() throws MXException, RemoteException
	{
		// The dialogs delegate the resets to the application bean, so they all reset the same
		// lists.
		return getWorkmanAppBean().resetLaborList();
	}

	public int resetWorkAndLaborLists() throws MXException, RemoteException
	{
		return getWorkmanAppBean().resetWorkAndLaborLists();
	}
}
