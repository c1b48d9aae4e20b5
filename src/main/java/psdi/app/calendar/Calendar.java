package psdi.app.calendar;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A calendar (CALENDAR) of an organization, from its STARTDATE to its ENDDATE; its shifts
 * (SHIFT) applied to it make its work periods (WORKPERIOD, by SHIFTNUM).
 */
public class Calendar extends Mbo implements CalendarRemote
{
	public Calendar(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * The date the number of days after the date.
	 */
	public java.util.Date addDates(java.util.Date date, int days)
	{
		// Calendar arithmetic keeps the time of day across a daylight-saving change, and a
		// negative count goes back in time.
		java.util.Calendar cal = java.util.Calendar.getInstance();
		cal.setTime(date);
		cal.add(java.util.Calendar.DATE, days);
		return cal.getTime();
	}

	/**
	 * Each shift makes a work period for each day of the calendar whose day of the shift's pattern
	 * (counted from the calendar's start) has work hours; the shift's earlier work periods go.
	 */
	public void applyShift(Vector shifts) throws MXException, RemoteException
	{
		// An empty selection is refused before any work period is deleted.
		if (shifts.isEmpty())
			throw new MXApplicationException("calendar", "noShiftSelected");
		Date start = getDate("startdate");
		Date end = getDate("enddate");
		// A calendar with no start or end, or one that ends before it starts, has no days to fill.
		if (start == null || end == null || end.before(start))
			throw new MXApplicationException("calendar", "invalidDates", new Object[] {getString("calnum")});
		MboSetRemote periods = getMboSet("WORKPERIOD");
		for (Object o : shifts)
		{
			MboRemote shift = (MboRemote) o;
			MboSetRemote days = shift.getMboSet("SHIFTPATTERNDAY");
			int length = shift.getInt("daysinpattern");
			// Pattern rows 0 to length-1 must exist, because days.getMbo(n % length) below is read
			// without a null check.
			if (length <= 0 || days.count() < length)
				throw new MXApplicationException("calendar", "noPattern", new Object[] {shift.getString("shift")});
			MboRemote period;
			// Applying a shift again replaces its work periods instead of adding to them; the
			// periods of other shifts stay.
			for (int i = 0; (period = periods.getMbo(i)) != null; i++)
				if (period.getString("shiftnum").equals(shift.getString("shift")))
					period.delete(NOACCESSCHECK);
			java.util.Calendar day = java.util.Calendar.getInstance();
			day.setTime(start);
			// The end date is included. Calendar day n takes pattern row n % length, so with a
			// 7-day pattern day 9 takes row 2.
			for (int n = 0; !day.getTime().after(end); n++, day.add(java.util.Calendar.DATE, 1))
			{
				MboRemote patternDay = days.getMbo(n % length);
				if (patternDay.getDouble("workhours") <= 0)
					continue;
				MboRemote row = periods.add(NOACCESSCHECK);
				row.setValue("calnum", getString("calnum"), NOACCESSCHECK);
				row.setValue("orgid", getString("orgid"), NOACCESSCHECK);
				row.setValue("shiftnum", shift.getString("shift"), NOACCESSCHECK);
				row.setValue("workdate", day.getTime(), NOACCESSCHECK);
				// STARTTIME is read as "HH:MM". Any other form leaves the period without a start
				// time, and a part that is not a number throws NumberFormatException.
				String[] time = patternDay.getString("starttime").split(":");
				if (time.length == 2)
				{
					// This is a clone, so setting the hour here does not move the loop's day.
					java.util.Calendar startTime = (java.util.Calendar) day.clone();
					startTime.set(java.util.Calendar.HOUR_OF_DAY, Integer.parseInt(time[0].trim()));
					startTime.set(java.util.Calendar.MINUTE, Integer.parseInt(time[1].trim()));
					row.setValue("starttime", startTime.getTime(), NOACCESSCHECK);
				}
				row.setValue("workhours", patternDay.getDouble("workhours"), NOACCESSCHECK);
			}
		}
	}
}
