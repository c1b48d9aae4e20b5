package com.ibm.tivoli.maximo.skd.model;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

/**
 * Merges the working periods of several shift calendars: a time is working when any shift works
 * then. The result is the list of non-working periods between the merged working periods, as
 * begin/end pairs in date order.
 */
public class SKDMultiShiftMerger
{
	private Locale userLocale;
	private TimeZone userTz;

	public SKDMultiShiftMerger(Locale l, TimeZone tz)
	{
		userLocale = l;
		userTz = tz;
	}

	/**
	 * @param withFirstNonWorkingPeriod also give the period from the first day of the calendars
	 *        to their first working time
	 */
	public ArrayList<Date> mergeShifts(HashMap<String, SKDCalendarInfo> shiftCals, boolean withFirstNonWorkingPeriod) throws Exception
	{
		ArrayList<Date> nonWorking = new ArrayList<Date>();
		// No calendars give an empty list, not null.
		if (shiftCals == null || shiftCals.isEmpty())
			return nonWorking;

		SKDWorkTime workTime = new SKDWorkTime(userLocale, userTz);
		workTime.setSKDCalendarInfo(shiftCals);
		HashMap<String, SKDShiftWorkTime> shifts = workTime.getCalendarInfo();

		// working periods of all shifts, start -> end, joined where they overlap or touch
		TreeMap<Date, Date> periods = new TreeMap<Date, Date>();
		Date firstDay = null;
		for (Iterator<SKDShiftWorkTime> it = shifts.values().iterator(); it.hasNext();)
		{
			SKDShiftWorkTime shift = it.next();
			Iterator<Date> dates = shift.getWorkingPeriodMap().iterator();
			while (dates.hasNext())
			{
				Date start = dates.next();
				// A trailing start without an end is dropped.
				if (!dates.hasNext())
					break;
				Date end = dates.next();
				Date known = periods.get(start);
				// When two shifts share a start, the later end is kept.
				if (known == null || known.before(end))
					periods.put(start, end);
			}
			ArrayList<Date> first = shift.getFirstNonWorkingPeriod();
			if (first != null && !first.isEmpty() && (firstDay == null || first.get(0).before(firstDay)))
				firstDay = first.get(0);
		}

		ArrayList<Date[]> merged = new ArrayList<Date[]>();
		for (Iterator<Date> it = periods.keySet().iterator(); it.hasNext();)
		{
			Date start = it.next();
			Date end = periods.get(start);
			Date[] last = merged.isEmpty() ? null : merged.get(merged.size() - 1);
			// Touching periods join too: 08–12 and 12–14 become 08–14, so no empty gap is given.
			if (last != null && !start.after(last[1]))
			{
				if (end.after(last[1]))
					last[1] = end;
			}
			else
				merged.add(new Date[] {start, end});
		}

		// Given only when the first day lies before the first merged working time.
		if (withFirstNonWorkingPeriod && firstDay != null && !merged.isEmpty() && firstDay.before(merged.get(0)[0]))
		{
			nonWorking.add(firstDay);
			nonWorking.add(merged.get(0)[0]);
		}
		// Example: shifts at 08–12, 10–16 and 17–20 merge to 08–16 and 17–20, which gives [16,
		// 17].
		for (int i = 0; i + 1 < merged.size(); i++)
		{
			nonWorking.add(merged.get(i)[1]);
			nonWorking.add(merged.get(i + 1)[0]);
		}
		return nonWorking;
	}
}
