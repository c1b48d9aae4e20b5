package psdi.app.workorder.virtual;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.NonPersistentMboSetRemote;
import psdi.util.MXException;

/**
 * The days shown by the calendar buttons of the assignment manager: one row holding the seven
 * days from the manager's work date (DAY1 to DAY7).
 */
public interface CalendarViewSetRemote extends NonPersistentMboSetRemote
{
	/**
	 * Takes effect only if called before the row is first read. After that it only governs later
	 * resetDates calls.
	 */
	public void setSetAllDatesOnInit(boolean setAllDates) throws MXException, RemoteException;

	public Date getClientAMWorkDate() throws MXException, RemoteException;

	/**
	 * null makes the calendar fall back to today.
	 */
	public void setClientAMWorkDate(Date workDate) throws MXException, RemoteException;

	public void resetDates(Date workDate) throws MXException, RemoteException;
}
