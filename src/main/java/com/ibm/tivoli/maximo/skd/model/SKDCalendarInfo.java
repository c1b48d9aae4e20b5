package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeMap;

/**
 * The calendar of one shift: its repeating pattern of days, the first and last day the pattern
 * applies to, and the days that keep their own working time.
 */
public class SKDCalendarInfo implements Serializable
{
	private String shiftDescription = null;
	/**
	 * Pattern days keyed by index, in index order; a second day with the same index replaces the
	 * first.
	 */
	private TreeMap<Integer, SKDWorkTimeInfo> patternInfo = new TreeMap<Integer, SKDWorkTimeInfo>();
	/**
	 * Null until setPatternAppliedWorkDayList runs.
	 */
	private ArrayList<Date> patternAppliedWorkDayList = null;
	/**
	 * Days with their own working time, keyed and ordered by date; setting a date again replaces
	 * its entry.
	 */
	private TreeMap<Date, SKDWorkTimeInfo> patternNotAppliedWorkDayList = new TreeMap<Date, SKDWorkTimeInfo>();
	private int patternIndexForStartWorkDay = 0;

	public String getShiftDescription()
	{
		return shiftDescription;
	}

	public void setShiftDescription(String shiftDescription)
	{
		this.shiftDescription = shiftDescription;
	}

	/**
	 * Sets the pattern day at the index: its times of day, work hours (0 with nullWorkHour set
	 * when the hours are empty) and the day of the week the pattern starts on.
	 */
	public void setPatternInfo(int index, Date startTime, Date endTime, double workHour, boolean nullWorkHour, int patternStartDay)
	{
		SKDWorkTimeInfo info = new SKDWorkTimeInfo();
		info.setStartTime(startTime);
		info.setEndTime(endTime);
		info.setWorkHour(workHour);
		info.setNullWorkHour(nullWorkHour);
		// Every day made here is marked as a pattern day and keeps its own index.
		info.setPatternApplied(true);
		info.setPatternIndexForWorkDay(index);
		info.setPatternStartDay(patternStartDay);
		patternInfo.put(new Integer(index), info);
	}

	public TreeMap<Integer, SKDWorkTimeInfo> getAllPatternInfo()
	{
		// The live map: changes made through it change this calendar.
		return patternInfo;
	}

	/**
	 * The first and the last day the pattern applies to.
	 */
	public ArrayList<Date> getPatternAppliedWorkDayList()
	{
		return patternAppliedWorkDayList;
	}

	public void setPatternAppliedWorkDayList(ArrayList<Date> firstAndLast)
	{
		this.patternAppliedWorkDayList = firstAndLast;
	}

	public TreeMap<Date, SKDWorkTimeInfo> getPatternNotAppliedWorkDayList()
	{
		return patternNotAppliedWorkDayList;
	}

	public void setPatternNotAppliedWorkDayList(Date workDate, SKDWorkTimeInfo info)
	{
		patternNotAppliedWorkDayList.put(workDate, info);
	}

	public int getPatternIndexForStartWorkDay()
	{
		return patternIndexForStartWorkDay;
	}

	public void setPatternIndexForStartWorkDay(int patternIndexForStartWorkDay)
	{
		this.patternIndexForStartWorkDay = patternIndexForStartWorkDay;
	}
}
