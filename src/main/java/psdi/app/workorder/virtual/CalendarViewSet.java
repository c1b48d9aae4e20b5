package psdi.app.workorder.virtual;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.mbo.NonPersistentMboSet;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXFormat;

/**
 * The assignment manager's calendar (CALENDARVIEW): its one row, made as it is first read, holds
 * the work date in DAY1 and, unless told otherwise, the six days after it in DAY2 to DAY7.
 */
public class CalendarViewSet extends NonPersistentMboSet implements CalendarViewSetRemote
{
	private boolean setAllDates = true;

	private Date workDate = null;

	public CalendarViewSet(MboServerInterface ms) throws MXException, RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new NonPersistentMbo(ms);
	}

	private void ensureRecord() throws MXException, RemoteException
	{
		// The row is made on first read, so it uses the work date and setAllDates set before then.
		if (getSize() == 0)
			fill(addAtEnd(NOACCESSCHECK));
	}

	private void fill(MboRemote row) throws MXException, RemoteException
	{
		GregorianCalendar cal = new GregorianCalendar();
		cal.setTime(getClientAMWorkDate());
		// From a work date of 30 June, DAY1 is 30 June and DAY7 is 6 July, because Calendar.DATE
		// rolls over month ends. With setAllDates false only DAY1 is set, and DAY2 to DAY7 keep
		// what they held.
		for (int day = 1; day <= (setAllDates ? 7 : 1); day++)
		{
			row.setValue("day" + day, cal.getTime(), 11L);
			cal.add(Calendar.DATE, 1);
		}
	}

	public MboRemote getMbo()
	{
		try
		{
			ensureRecord();
		}
		catch (MXException | RemoteException e)
		{
			// This getMbo declares no exceptions, so a failed fill reads as no current row.
			return null;
		}
		return super.getMbo();
	}

	public MboRemote getMbo(int index) throws MXException, RemoteException
	{
		ensureRecord();
		return super.getMbo(index);
	}

	public int count() throws MXException, RemoteException
	{
		ensureRecord();
		return super.count();
	}

	public void setSetAllDatesOnInit(boolean setAllDates)
	{
		this.setAllDates = setAllDates;
	}

	/**
	 * The work date set, else today.
	 */
	public Date getClientAMWorkDate() throws MXException, RemoteException
	{
		return workDate != null ? workDate : MXFormat.getDateOnly(MXServer.getMXServer().getDate());
	}

	public void setClientAMWorkDate(Date workDate)
	{
		// Stored as date only, so every DAY column starts at the same time of day.
		this.workDate = workDate == null ? null : MXFormat.getDateOnly(workDate);
	}

	/**
	 * Moves the calendar to the work date given.
	 */
	public void resetDates(Date workDate) throws MXException, RemoteException
	{
		setClientAMWorkDate(workDate);
		// An existing row is refilled rather than a second one added, so the set keeps one row.
		if (getSize() == 0)
			ensureRecord();
		else
			fill(super.getMbo(0));
	}
}
