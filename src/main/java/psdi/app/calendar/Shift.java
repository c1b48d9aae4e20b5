package psdi.app.calendar;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A shift (SHIFT) of a calendar: a pattern of DAYSINPATTERN days (SHIFTPATTERNDAY), each with its
 * start time and work hours.
 */
public class Shift extends Mbo implements ShiftRemote
{
	public Shift(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * A new shift belongs to the calendar it is added under: it takes its number and organization.
	 */
	public void add() throws MXException, RemoteException
	{
		super.add();
		MboRemote owner = getOwner();
		// The calendar number and organization are copied only when the owner is a calendar.
		if (owner != null && owner.isBasedOn("CALENDAR"))
		{
			setValue("calnum", owner.getString("calnum"), NOACCESSCHECK);
			setValue("orgid", owner.getString("orgid"), NOACCESSCHECK);
		}
	}

	/**
	 * The day of the week the pattern starts on (STARTDAY, a day's name), as
	 * java.util.Calendar.DAY_OF_WEEK gives it: SUNDAY 1 to SATURDAY 7; Sunday where none is set.
	 */
	public int startDayToInt() throws MXException, RemoteException
	{
		// Only the first three letters are compared, in any case, so "monday" and "Mon" both give
		// 2; any name that is not recognised falls back to Sunday.
		String day = getString("startday").trim().toUpperCase();
		String[] days = {"SUN", "MON", "TUE", "WED", "THU", "FRI", "SAT"};
		for (int i = 0; i < days.length; i++)
			if (day.startsWith(days[i]))
				return i + 1;
		return java.util.Calendar.SUNDAY;
	}

	/**
	 * The pattern holds the days 1 to the number given: days missing are added, days beyond go.
	 */
	public MboSetRemote setPatternDays(int daysInPattern) throws MXException, RemoteException
	{
		// Zero or a negative length is refused before any pattern day is touched.
		if (daysInPattern <= 0)
			throw new MXApplicationException("calendar", "invalidDaysInPattern", new Object[] {getString("shift")});
		MboSetRemote days = getMboSet("SHIFTPATTERNDAY");
		// The array is indexed by pattern day number, so slot 0 is never read by the fill loop.
		boolean[] held = new boolean[daysInPattern + 1];
		MboRemote day;
		for (int i = 0; (day = days.getMbo(i)) != null; i++)
		{
			int n = day.getInt("patternday");
			// Days past the new length are deleted: shrinking from 7 to 5 drops days 6 and 7.
			if (n > daysInPattern)
				day.delete(NOACCESSCHECK);
			else
				held[n] = true;
		}
		for (int n = 1; n <= daysInPattern; n++)
		{
			if (held[n])
				continue;
			// Missing days get zero work hours, so applyShift skips them until hours are set.
			MboRemote row = days.addAtEnd(NOACCESSCHECK);
			row.setValue("shift", getString("shift"), NOACCESSCHECK);
			row.setValue("calnum", getString("calnum"), NOACCESSCHECK);
			row.setValue("orgid", getString("orgid"), NOACCESSCHECK);
			row.setValue("patternday", n, NOACCESSCHECK);
			row.setValue("workhours", 0, NOACCESSCHECK);
		}
		return days;
	}

	/**
	 * A work week: the day of the row and the four days after it in the pattern take its start
	 * time and work hours.
	 */
	public void setPatternDays(ShiftPatternDaySetRemote days, int row) throws MXException, RemoteException
	{
		MboRemote first = days.getMbo(row);
		if (first == null)
			return;
		MboRemote day;
		// At most the four following rows are filled, stopping at the end of the set: row 2 fills
		// rows 3 to 6.
		for (int i = row + 1; i < row + 5 && (day = days.getMbo(i)) != null; i++)
		{
			day.setValue("starttime", first.getString("starttime"), NOACCESSCHECK);
			day.setValue("workhours", first.getDouble("workhours"), NOACCESSCHECK);
		}
	}
}
