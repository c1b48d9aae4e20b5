/*
 * Backs a dialog that picks the work date for the assignment manager calendar. On open, it copies
 * the calendar set's client work date into the dialog's own calendar set and sends a datelookup
 * event to the dialog's date grid. Choosing a date, or executing, resets the calendar's dates and
 * the labor craft rate set's client work date to the chosen day, then resets the labor list.
 * setDate also closes the dialog.
 */
package psdi.webclient.beans.workman;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.app.labor.LaborCraftRateSetRemote;
import psdi.app.workorder.virtual.CalendarViewSetRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class SelectWorkdateBean extends AMBaseBean
{
	public void initialize() throws MXException, RemoteException
	{
		CalendarViewSetRemote AMCalendarViewSet = (CalendarViewSetRemote)getAMCalendarViewSet();
		CalendarViewSetRemote dialogCalendarViewSet = (CalendarViewSetRemote)getMboSet();
		// Both settings are applied before super.initialize(), so they are already in place when
		// the parent initialization runs.
		dialogCalendarViewSet.setSetAllDatesOnInit(false);
		dialogCalendarViewSet.setClientAMWorkDate(AMCalendarViewSet.getClientAMWorkDate());
		super.initialize();
		Utility.sendEvent(new WebClientEvent("datelookup", "selwrkdate_grid_1", "textbox", sessionContext));
	}

	private void SaveNewAMWorkDate() throws MXException, RemoteException
	{
		CalendarViewSetRemote dialogCalendarViewSet = (CalendarViewSetRemote)getMboSet();
		MboRemote dialogCalendarViewMbo = dialogCalendarViewSet.getMbo(0);
		Date newAMClientWorkDate = dialogCalendarViewMbo.getDate("day1");
		// The chosen day1 value is reduced to its date part before it is passed to the calendar
		// and the labor rate set.
		newAMClientWorkDate = MXFormat.getDateOnly(newAMClientWorkDate);
		DataBean AMCalendarViewBean = getAMCalendarViewBean();
		CalendarViewSetRemote AMCalendarViewSet = (CalendarViewSetRemote)AMCalendarViewBean.getMboSet();
		AMCalendarViewSet.resetDates(newAMClientWorkDate);
		// Notifies the calendar bean's listeners after resetDates changes its data.
		AMCalendarViewBean.fireDataChangedEvent();
		LaborCraftRateSetRemote laborCraftRateSet = (LaborCraftRateSetRemote)getAMLaborCraftRateSet();
		laborCraftRateSet.setClientWorkDate(newAMClientWorkDate);
	}

	/**
	 * Failures while applying the new date are shown in message boxes rather than thrown, and the
	 * dialogclose event is sent in either case.
	 */
	public synchronized void setDate(String controlId, String attribute, Date value) throws MXException
	{
		super.setDate(controlId, attribute, value);
		try
		{
			SaveNewAMWorkDate();
			resetLaborList();
		}
		catch(MXException mxe)
		{
			Utility.showMessageBox(sessionContext.getCurrentEvent(), mxe);
		}
		catch(RemoteException re)
		{
			Utility.showMessageBox(sessionContext.getCurrentEvent(), re);
		}
		Utility.sendEvent(new WebClientEvent("dialogclose", app.getCurrentPageId(), null, sessionContext));
	}

	public int execute() throws MXException, RemoteException
	{
		SaveNewAMWorkDate();
		resetLaborList();
		return 1;
	}
}
