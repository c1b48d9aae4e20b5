package com.ibm.tivoli.maximo.skd.applet.util;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

/**
 * Durations of activities against the project's non-working periods: the flat list of alternating
 * begin and end dates that the project's model carries.
 */
public class SKDActivityDuration {

	private final List<Date> nonWorkingPeriods;

	public SKDActivityDuration(List<Date> nonWorkingPeriods) {
		// A null list counts as no non-working periods.
		this.nonWorkingPeriods = nonWorkingPeriods == null ? new ArrayList<Date>() : nonWorkingPeriods;
	}

	/** The durations of the viewer's project. */
	public static SKDActivityDuration getSKDActivityDuration() {
		SKDUtility skdu = SKDUtility.getSKDUtility();
		List<Date> periods = null;
		if (skdu.getApplet() != null && skdu.getApplet().getAppletGanttModel() != null)
			periods = skdu.getApplet().getAppletGanttModel().getMergedWorkPeriod();
		return new SKDActivityDuration(periods);
	}

	/** The hours from start to end, working or not. */
	public double durationBetweenTwoDates(Date start, Date end, SKDFormat format, Locale locale) {
		// Counts calendar time only: 90 minutes gives 1.5 hours.
		return (end.getTime() - start.getTime()) / 3600000.0;
	}

	/**
	 * The non-working periods that overlap start to end, each cut to it, as sorted pairs. A pair
	 * left without its end is ignored.
	 */
	public LinkedHashSet<TreeSet<Date>> getNWDateListBetweenDates(Date start, Date end) {
		LinkedHashSet<TreeSet<Date>> list = new LinkedHashSet<TreeSet<Date>>();
		// Even indexes are begins and odd indexes are ends. With an odd size, the last begin is
		// skipped.
		for (int i = 0; i + 1 < nonWorkingPeriods.size(); i += 2) {
			Date from = nonWorkingPeriods.get(i);
			Date to = nonWorkingPeriods.get(i + 1);
			// Touching is not overlapping: a period ending exactly at start is skipped.
			if (!from.before(end) || !to.after(start))
				continue;
			TreeSet<Date> pair = new TreeSet<Date>();
			// Each period is clipped to the range. A period from 08:00 to 12:00 against a range
			// from 10:00 to 18:00 gives 10:00 to 12:00.
			pair.add(from.before(start) ? start : from);
			pair.add(to.after(end) ? end : to);
			// Equal pairs are kept only once. A pair whose two dates are equal becomes a single
			// date and counts zero hours.
			list.add(pair);
		}
		return list;
	}

	/** The hours of non-working time between start and end. */
	public double getNonWorkingHoursBetweenStartAndEndDates(Date start, Date end) {
		double hours = 0;
		for (TreeSet<Date> pair : getNWDateListBetweenDates(start, end))
			hours += (pair.last().getTime() - pair.first().getTime()) / 3600000.0;
		return hours;
	}
}
