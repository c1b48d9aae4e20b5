/*
 * Expands shift calendars into sorted sets of working-period boundary instants. For each shift in
 * the stored map, a recurring day pattern is walked one calendar day at a time across the
 * pattern's date span. On any day that has its own non-pattern entry, that entry overrides the
 * pattern. Non-pattern dates the walk did not use are then added on their own. Each working day
 * adds its start and end instants to one TreeSet per shift, and all date arithmetic uses the
 * locale and time zone given to the constructor.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Determines working periods for a shift calendar. Provides an ordered set of
 * start and end date-times for every working period.
 */

public class SKDWorkTime implements Serializable {
	
	/**
	 * Locale and time zone used for every calendar and date-only conversion; the constructor
	 * always replaces these defaults.
	 */
	Locale userLocale = Locale.getDefault();
	TimeZone userTz = TimeZone.getDefault();
	
	/**
	 * Shift calendars keyed by shift number and read by both getCalendarInfo overloads, so it must
	 * be set before they are called or they return an empty map.
	 */
	HashMap<String, SKDCalendarInfo> skdShiftCals = new HashMap<String, SKDCalendarInfo>();
	
	public void setSKDCalendarInfo(HashMap<String, SKDCalendarInfo> skdCals){
		// Stores the caller's map itself, so later changes to it show up in the next
		// getCalendarInfo call.
		this.skdShiftCals = skdCals;
	}
	
	public SKDWorkTime(Locale l, TimeZone tz) {
		userLocale = l;
		userTz = tz;		
	}
	
	/**
	 *  Determines working periods for all the shift calendars.
	 *  Returns a HashMap containing a collection of date-time pair for
	 *  all the shift calendars.
	 *  
	 *  @return          HashMap 
	 *  
	 */
	public HashMap<String, SKDShiftWorkTime> getCalendarInfo() throws Exception {

		HashMap<String, SKDShiftWorkTime> shiftLoadMap = new HashMap<String, SKDShiftWorkTime>();
		
		Iterator<String> it = skdShiftCals.keySet().iterator();
		while (it.hasNext()) {
			String shiftNum = it.next();

			SKDCalendarInfo skdCals = skdShiftCals.get(shiftNum);
			if(skdCals != null)	{
								
				// Determine Working Periods:																							
				TreeSet<Date> loadMap = new TreeSet<Date>();
				
				// Only the first two elements are read: index 0 is the first pattern work day and
				// index 1 the last, bounding the walk.
				ArrayList<Date> dateList = skdCals.getPatternAppliedWorkDayList();
				// Non-pattern entries rekeyed to midnight so they can be matched against the
				// day-by-day walk; the walk removes each one it uses from this map.
				TreeMap<Date, SKDWorkTimeInfo> dateOnlyNPList = getDateOnlyNPList(skdCals.getPatternNotAppliedWorkDayList());
				
				if(dateList != null && !dateList.isEmpty()){
					Date first = dateList.get(0);
					Date last = dateList.get(1);
	
					if(first != null && last != null){
						TreeMap<Integer, SKDWorkTimeInfo> map = skdCals.getAllPatternInfo();
						// Pattern position of the first work day, so the walk starts in step with
						// the pattern.
						int currentIndex = skdCals.getPatternIndexForStartWorkDay();
						findAllPatternDates(currentIndex, loadMap, map, first, last, dateOnlyNPList);	
					}
				}
				
				// Adds the non-pattern dates the walk did not consume, such as those outside the
				// first-to-last span or on days the walk skipped.
				applyNonPatternDates(dateOnlyNPList, loadMap);
					
				// Create SKDShiftWorkTime Object
				SKDShiftWorkTime shiftMap = new SKDShiftWorkTime();
				shiftMap.setShiftNum(shiftNum);
				shiftMap.setShiftDescription(skdCals.getShiftDescription());
				shiftMap.setWorkingPeriodMap(loadMap);
				// The first non-working period runs from the earliest remaining non-pattern date
				// up to the first working instant. If no non-pattern dates remain, it starts at
				// that same instant.
				if(!loadMap.isEmpty()){
					Date firstWorkingDay = loadMap.first();
					Date firstDay = firstWorkingDay;
					if(!dateOnlyNPList.isEmpty()){
						firstDay = dateOnlyNPList.firstKey();
					}
					
					ArrayList<Date> nwList = new ArrayList<Date>();
					nwList.add(firstDay);
					nwList.add(firstWorkingDay);
										
					shiftMap.setFirstNonWorkingPeriod(nwList);
				}
				shiftLoadMap.put(shiftNum, shiftMap);
			}
		}
		return shiftLoadMap;
	}

	/*
	 * Determines working periods for all the shift calendars within the
	 * given date range. The pattern index to start from is taken from the
	 * day-of-week offset of the start date to the pattern start day.
	 *  
	 *  @return          HashMap 
	 *  
	 */
	public HashMap<String, SKDShiftWorkTime> getCalendarInfo(Date fromDate, Date toDate) throws Exception {
		
		HashMap<String, SKDShiftWorkTime> shiftLoadMap = new HashMap<String, SKDShiftWorkTime>();
		
		Iterator<String> it = skdShiftCals.keySet().iterator();
		while (it.hasNext()) {
			
			String shiftNum = it.next();
			
			SKDCalendarInfo skdCals = skdShiftCals.get(shiftNum);
			if(skdCals != null)	{
			
				// Determine Working Periods:																							
				TreeSet<Date> loadMap = new TreeSet<Date>();
				
				ArrayList<Date> dateList = skdCals.getPatternAppliedWorkDayList();
				TreeMap<Date, SKDWorkTimeInfo> dateOnlyNPList = getDateOnlyNPList(skdCals.getPatternNotAppliedWorkDayList());
				
				if(dateList != null && !dateList.isEmpty()){
					Date first = dateList.get(0);
					Date last = dateList.get(1);
		
					if(first != null && last != null){
						
						Date startDate = fromDate;
						Date endDate = toDate;
						
						// Clamp the requested range to the pattern's own span so the walk never
						// runs outside it.
						if (fromDate.before(first)) { startDate = first; }
							
						if (toDate.after(last)) { endDate = last; }
												
						Date currentDate = startDate;
						TreeMap<Integer, SKDWorkTimeInfo> map = skdCals.getAllPatternInfo();
	
						int currentIndex = 0;
						int patternStartDayInt = 0;
						
						// The pattern index on the start date is its day-of-week distance from
						// entry 0's pattern start day, wrapped by 7. Example: a Wednesday (4) with
						// a Monday (2) start gives index 2, and a Sunday (1) gives (1+7)-2 = 6.
						// Without an entry 0, the walk starts at index 0.
						SKDWorkTimeInfo info = map.get(currentIndex);
						if(info != null){
							
							patternStartDayInt = info.getPatternStartDayAsInt();
														
							GregorianCalendar pCal = new GregorianCalendar(userTz, userLocale);
		
							pCal.setTime(startDate);
							int dayOfStartDate = pCal.get(Calendar.DAY_OF_WEEK);
							
							if(dayOfStartDate >= patternStartDayInt){
								
								currentIndex = dayOfStartDate - patternStartDayInt;
							}
							else {
								currentIndex = (dayOfStartDate+7) - patternStartDayInt;
							}		
						}
						
						findAllPatternDates(currentIndex, loadMap, map, currentDate, endDate, dateOnlyNPList);					
					}		
				}
				
				// Unlike the unbounded overload, remaining non-pattern dates are added only when
				// they fall between fromDate and toDate inclusive.
				applyNonPatternDates(fromDate, toDate, dateOnlyNPList, loadMap);
				
				// Create SKDShiftWorkTime Object
				SKDShiftWorkTime shiftMap = new SKDShiftWorkTime();
				shiftMap.setShiftNum(shiftNum);
				shiftMap.setShiftDescription(skdCals.getShiftDescription());
				shiftMap.setWorkingPeriodMap(loadMap);
				
				if(!loadMap.isEmpty()){
					Date firstWorkingDay = loadMap.first();
					Date firstDay = firstWorkingDay;
					if(!dateOnlyNPList.isEmpty()){
						firstDay = dateOnlyNPList.firstKey();
					}
					
					ArrayList<Date> nwList = new ArrayList<Date>();
					nwList.add(firstDay);
					nwList.add(firstWorkingDay);
										
					shiftMap.setFirstNonWorkingPeriod(nwList);
				}
				
				shiftLoadMap.put(shiftNum, shiftMap);
			}
		}
		
		return shiftLoadMap;
	}

	/**
	 * Walks each date from fromDate through endDate, advancing the pattern index by one per day
	 * and wrapping it to 0 after the last entry. A day yields periods only when its pattern entry
	 * exists with a work hour of zero or more. A non-pattern entry for that date then takes its
	 * place and is removed from dateOnlyNPList so it is not added again later.
	 */
	private void findAllPatternDates(int currentIndex, TreeSet<Date> loadMap, TreeMap<Integer, SKDWorkTimeInfo> map, Date fromDate, Date endDate, TreeMap<Date, SKDWorkTimeInfo> dateOnlyNPList) throws Exception{
				
		SKDWorkTimeInfo info = map.get(currentIndex);
		int patternDaysCount = map.size();
		
		GregorianCalendar cal = new GregorianCalendar(userTz, userLocale);
				
		//find first non null
		while(info != null && currentIndex < patternDaysCount && info.isNullWorkHour()){	
			currentIndex++;
			info = map.get(currentIndex);
			fromDate = SKDDateUtility.addDays(userLocale, userTz, fromDate, 1);
		}
		
		Date dateonlyFromDate = SKDDateUtility.getDateOnly(userLocale, userTz, fromDate);
		Date dateonlyToDate = SKDDateUtility.getDateOnly(userLocale, userTz, endDate);
		
		// Compares midnight-truncated dates so the time of day on endDate neither drops nor adds
		// the last day.
		while(!dateonlyFromDate.after(dateonlyToDate)){
			cal.setTime(dateonlyFromDate);
			
			SKDWorkTimeInfo npInfo;
			
			info = map.get(currentIndex);
			if(info != null && info.getWorkHour() >= 0){
				
				// check if np exist
				if(dateOnlyNPList != null && dateOnlyNPList.containsKey(dateonlyFromDate)){
					npInfo = dateOnlyNPList.get(dateonlyFromDate);
					populateLoadMp(loadMap, npInfo, dateonlyFromDate);
					
					// remove
					dateOnlyNPList.remove(dateonlyFromDate);
					
				} else {
					populateLoadMp(loadMap, info, dateonlyFromDate);	
				}
			}
			// cal holds the date-only value, so this advances exactly one calendar day in the user
			// time zone.
			cal.add(Calendar.DATE, 1);
			fromDate = cal.getTime();
			
			currentIndex = (currentIndex+1) % patternDaysCount;
			info = map.get(currentIndex);
					
			// Each time the pattern wraps, null-work-hour entries at its start are skipped again,
			// and each skip also consumes a day.
			if(currentIndex == 0){
				// find first non null				
				while(info != null && currentIndex < patternDaysCount && info.isNullWorkHour()){	
					
					currentIndex++;
					info = map.get(currentIndex);
					
					cal.add(Calendar.DATE, 1);
					fromDate = cal.getTime();
				}
			}
			
			dateonlyFromDate = SKDDateUtility.getDateOnly(userLocale, userTz, fromDate);
		}
		
	}
		
	/**
	 * Adds the start and end instants of one working day; an entry with a work hour of zero or
	 * less adds nothing.
	 */
	private void populateLoadMp(TreeSet<Date> loadMap, SKDWorkTimeInfo info, Date workDate) throws Exception{
		if(info != null){
			double npWH = info.getWorkHour();
			
			if(npWH > 0){
				
				Date startTime = info.getStartTime();
				Date endTime = info.getEndTime();
							
				Date retStartDate = SKDDateUtility.combineDateTime(userLocale, userTz, workDate, startTime);
				Date retEndDate = SKDDateUtility.combineDateTime(userLocale, userTz, workDate, endTime);
		
				// An end time not after the start means the period crosses midnight: start 22:00
				// and end 06:00 on day D become 22:00 D and 06:00 D+1. Equal times likewise give a
				// 24-hour period.
				if(!retStartDate.before(retEndDate)){
					retEndDate = SKDDateUtility.addDays(userLocale, userTz, retEndDate, 1);
				}
				
				// Because loadMap is a set, an end that equals another period's start is stored
				// only once.
				if (startTime != null) { loadMap.add(retStartDate); }
				if (endTime != null) { loadMap.add(retEndDate); }
			}
		}
	}
	
	private void applyNonPatternDates(Date fromDate, Date toDate, TreeMap<Date, SKDWorkTimeInfo> dateOnlyNPList, TreeSet<Date> loadMap) throws Exception{
		
		SKDWorkTimeInfo npInfo;
		
		if(dateOnlyNPList != null && !dateOnlyNPList.isEmpty()){
			for (Iterator iterator = dateOnlyNPList.keySet().iterator(); iterator.hasNext();) {

				Date workDate = (Date) iterator.next();
				
				// Inclusive range check against the midnight-keyed date.
				if(!workDate.before(fromDate) && !workDate.after(toDate)){
					npInfo = dateOnlyNPList.get(workDate);
					populateLoadMp(loadMap, npInfo, workDate);	
				}
	        }
		}
	}
	
	private void applyNonPatternDates(TreeMap<Date, SKDWorkTimeInfo> dateOnlyNPList, TreeSet<Date> loadMap) throws Exception{
		
		SKDWorkTimeInfo npInfo;
		
		if(dateOnlyNPList != null && !dateOnlyNPList.isEmpty()){
			for (Iterator iterator = dateOnlyNPList.keySet().iterator(); iterator.hasNext();) {

				Date workDate = (Date) iterator.next();		
				npInfo = dateOnlyNPList.get(workDate);
				populateLoadMp(loadMap, npInfo, workDate);	
			}
		}
	}
	
	private TreeMap<Date, SKDWorkTimeInfo> getDateOnlyNPList(TreeMap<Date, SKDWorkTimeInfo> notPList) throws Exception{
				
		TreeMap<Date, SKDWorkTimeInfo> dateOnlyNPList = new TreeMap<Date, SKDWorkTimeInfo>();
		
		SKDWorkTimeInfo info;
		if(notPList != null && !notPList.isEmpty()){
			for (Iterator iterator = notPList.keySet().iterator(); iterator.hasNext();) {
	
				Date workDate = (Date) iterator.next();	
				info = notPList.get(workDate);
				
				// Truncating to the date merges entries that fall on the same day. Keys are read
				// in ascending order, so the latest entry of a day overwrites the earlier ones.
				workDate = SKDDateUtility.getDateOnly(userLocale, userTz, workDate);
				
				dateOnlyNPList.put(workDate, info);
	        }
		}
		
		return dateOnlyNPList;
	}
}
