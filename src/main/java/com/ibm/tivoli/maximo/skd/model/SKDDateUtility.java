package com.ibm.tivoli.maximo.skd.model;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Date arithmetic of the scheduler, in the user's locale and time zone.
 */
public class SKDDateUtility
{
	private static final long ONE_HOUR_IN_MILLISECONDS = 3600000L;

	/**
	 * The day of the date at 00:00 in the time zone.
	 */
	public static Date getDateOnly(Locale locale, TimeZone tz, Date date)
	{
		// A null date gives null rather than an exception.
		if (date == null)
			return null;
		GregorianCalendar cal = new GregorianCalendar(tz, locale);
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	/**
	 * The day of the first date at the time of day of the second; the day alone when there is no
	 * time.
	 */
	public static Date combineDateTime(Locale locale, TimeZone tz, Date date, Date time)
	{
		if (time == null)
			return getDateOnly(locale, tz, date);
		GregorianCalendar timeCal = new GregorianCalendar(tz, locale);
		timeCal.setTime(time);
		GregorianCalendar cal = new GregorianCalendar(tz, locale);
		cal.setTime(date);
		cal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
		// Seconds come from the time and milliseconds are dropped: 14:30:15.250 gives the day at
		// 14:30:15.000.
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public static Date addDays(Locale locale, TimeZone tz, Date date, int days)
	{
		GregorianCalendar cal = new GregorianCalendar(tz, locale);
		cal.setTime(date);
		// Calendar days, not 24-hour steps: across a daylight-saving change the time of day stays
		// the same and the gap is 23 or 25 hours.
		cal.add(Calendar.DATE, days);
		return cal.getTime();
	}

	/**
	 * The date a duration of the given hours after the start.
	 */
	public static Date findEndDate(Locale locale, TimeZone tz, Date start, double hours)
	{
		// Elapsed time, not working time: 1.5 hours adds 5,400,000 ms, rounded to the nearest
		// millisecond.
		return new Date(start.getTime() + Math.round(hours * ONE_HOUR_IN_MILLISECONDS));
	}

	/**
	 * The periods of a list of dates read in begin/end pairs, begin to end, in date order; an odd
	 * date at the end has no period.
	 */
	public static TreeMap<Date, Date> getStartEndMap(Locale locale, TimeZone tz, ArrayList<Date> periods)
	{
		TreeMap<Date, Date> map = new TreeMap<Date, Date>();
		if (periods == null)
			return map;
		// Pairs are read only while both members exist, so [a, b, c] gives {a=b}. A null begin
		// skips its pair, and a repeated begin keeps the later end.
		for (int i = 0; i + 1 < periods.size(); i += 2)
		{
			Date begin = periods.get(i);
			Date end = periods.get(i + 1);
			if (begin != null)
				map.put(begin, end);
		}
		return map;
	}
}
