package com.ibm.tivoli.maximo.skd.util;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.SKDDateUtility;

import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;

import psdi.util.MXFormat;

public class SKDActivityAdjust {

	/**
	 * These defaults are always replaced by the constructor arguments, even when those are null.
	 */
	Locale userLocale = Locale.getDefault();
	TimeZone userTz = TimeZone.getDefault();
	
	private static final int ONE_HOUR_IN_MILLISECONDS = 3600000; 
	
	public SKDActivityAdjust(Locale l, TimeZone tz) {
		userLocale = l;
		userTz = tz;
	}
	
/*
 * Converts an IlvDuration to a Maximo duration value via an "hours:minutes" string.
 */
	private double IlvDurationToDouble(IlvDuration lv) throws Exception{
		
		double diff=0.0;
		long time_diff=0;

		time_diff = lv.getMillis();
		// Seconds and milliseconds are dropped and minutes are not padded. For example, 5,430,000
		// ms gives "1:30" and 3,900,000 ms gives "1:5".
		long Hours = time_diff/ONE_HOUR_IN_MILLISECONDS; 
		long Minutes = (time_diff% ONE_HOUR_IN_MILLISECONDS)/60000;
		
		String durStr = Hours + ":" + Minutes;	
		diff = MXFormat.durationToDouble(durStr, userLocale);
		return diff;
	}

/**
 * This method calculates the start and end dates for an interruptible task considering all the NonWorkingPeriods
 * @param activity
 * @param mergedlist
 * @throws Exception
 */
	public void adjustActivityForMergedShiftList(MXActivity activity, ArrayList<Date> mergedlist) throws Exception {

		boolean isAcrivityInterruptible = false; 
		// is activity interruptible
		Object vint = ((IlvGeneralActivity)activity).getProperty("_INTERRUPTIBLE");
		if (vint != null) {
			isAcrivityInterruptible = ((Boolean) vint).booleanValue();
		}

		if (isAcrivityInterruptible) {
			Date startDate = activity.getStartTime();
			Date endDate = activity.getEndTime();
	
			Double d = (Double) activity.getProperty("MXDURATION");
			IlvDuration activityDuration = null; 
			if (d != null) {
				// MXDURATION is taken in hours and wins over the Gantt duration. For example, 1.5
				// gives 5,400,000 ms, and a negative value becomes positive.
				IlvDuration duration = new IlvDuration(Math.abs((long) (d.doubleValue() * ONE_HOUR_IN_MILLISECONDS))); 
				activityDuration = duration;
			} else {
				activityDuration = activity.getDuration(); 
			}
		
			// start and end dates
			IlvTimeInterval timeInterval = null;
			// With no non-working list the end is recomputed from the start and the duration
			// alone.
			if (mergedlist == null ) {
				timeInterval = new IlvTimeInterval(startDate, activityDuration);
			} else {
				double durationInDouble = IlvDurationToDouble(activityDuration);
				timeInterval = getActivityStartAndEndDates(startDate, endDate, durationInDouble, mergedlist);
			}
			activity.setTimeInterval(timeInterval.getStart(), timeInterval.getEnd());
		}
	}

	/**
	 * Returns IlvTimeInterval containing the start and end date based on the Non Working Period set.
	 * @param startDate
	 * @param endDate
	 * @param duration
	 * @param mergedNonWorkPeriods
	 * @return
	 * @throws Exception
	 */
	public IlvTimeInterval getActivityStartAndEndDates(Date startDate, Date endDate, double duration, ArrayList<Date> mergedNonWorkPeriods) throws Exception{
		
		IlvTimeInterval timeInterval = new IlvTimeInterval(startDate, endDate);
		TreeMap<Date, Date> nwBeginAndEnd = SKDDateUtility.getStartEndMap(userLocale, userTz, mergedNonWorkPeriods);
		// TreeMap keys come in ascending begin-date order, which the early break below relies on.
		Iterator<Date> it = nwBeginAndEnd.keySet().iterator();
		Date firstStartDate =startDate;
		boolean isFirstStart = false;
		
		while (it.hasNext()) {
			Date beginNWDate = null;
			Date endNWDate = null;
			double timeDiff = 0;

			beginNWDate = it.next();
			endNWDate = nwBeginAndEnd.get(beginNWDate);

			if ((beginNWDate ==null) || (endNWDate == null)) {
				continue;
			}

			// endDate can move later inside the loop, so this check uses the current end, not the
			// original one.
			if (beginNWDate.after(endDate)) { // if beginNWDate is after endDate, we are out of iterating. 
				break;
			}

			if (endNWDate.before(startDate)) { // if endNWDate is before startDate, we go to next item from NWP list. 
				continue;
			}

			// The activity runs into this period. Work done before it is taken off the duration,
			// and the rest resumes at the period's end.
			if (startDate.before(beginNWDate) && !endDate.before(beginNWDate)) {		//Start date is before Non - working period
				timeDiff = durationBetweenTwoDates(startDate, beginNWDate);	
				double remainingDuration = duration - timeDiff;
				// 0.000277... equals 1/3600. A remainder at or below it ends the activity at the
				// period's start.
				if ((remainingDuration > 0) && (remainingDuration > 0.0002777777777777778)) {
					endDate = SKDDateUtility.findEndDate(userLocale, userTz, endNWDate, remainingDuration );
				} else if (remainingDuration < 0) {
					// A negative remainder means the work fits before this period, so the end is
					// recomputed from the start with the full duration.
					endDate = SKDDateUtility.findEndDate(userLocale, userTz, startDate, duration);
				} else {
					endDate = beginNWDate;
				}
				if (!isFirstStart) {
					firstStartDate = startDate;
					isFirstStart = true;
				}
				startDate = endNWDate;
				duration = remainingDuration; 
			} else if (startDate.after(beginNWDate)) {
				//Start date is  non working period
				startDate = endNWDate;
				endDate = SKDDateUtility.findEndDate(userLocale, userTz, startDate, duration);
				if (!isFirstStart) {
					firstStartDate = startDate;
					isFirstStart = true;
				}
			} 
		} // while loop 

		// The returned start is the first working start found, not any later resume point.
		timeInterval = new IlvTimeInterval(firstStartDate, endDate);
		
		return timeInterval;
	}
	
	private double durationBetweenTwoDates(Date startDate, Date endDate) throws Exception {
		double diff=0.0;
		long time_diff=0;
		
		time_diff = endDate.getTime() - startDate.getTime(); 
		long Hours = time_diff/ONE_HOUR_IN_MILLISECONDS; 
		long Minutes = (time_diff% ONE_HOUR_IN_MILLISECONDS)/60000;
		
		String durStr = Hours + ":" + Minutes;	
		diff = MXFormat.durationToDouble(durStr, userLocale);
		return diff;
	}
	
}
