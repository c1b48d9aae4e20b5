package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.Date;

/**
 * The working time of one day: start and end time of day, work hours and where the day stands in
 * its shift pattern.
 */
public class SKDWorkTimeInfo implements Serializable
{
	private Date startTime = null;
	private Date endTime = null;
	private double workHour = 0;
	/**
	 * Tells empty hours from 0 hours, since workHour holds 0 in both cases.
	 */
	private boolean nullWorkHour = false;
	/**
	 * False until set; SKDCalendarInfo.setPatternInfo sets it true for every pattern day.
	 */
	private boolean patternApplied = false;
	/**
	 * The day's index in its pattern, 0 until set.
	 */
	private int patternIndexForWorkDay = 0;
	/** Calendar.DAY_OF_WEEK of the day the pattern starts on. */
	private int patternStartDay = 0;

	public Date getStartTime()
	{
		return startTime;
	}

	public void setStartTime(Date startTime)
	{
		this.startTime = startTime;
	}

	public Date getEndTime()
	{
		return endTime;
	}

	public void setEndTime(Date endTime)
	{
		this.endTime = endTime;
	}

	public double getWorkHour()
	{
		return workHour;
	}

	public void setWorkHour(double workHour)
	{
		this.workHour = workHour;
	}

	public boolean isNullWorkHour()
	{
		return nullWorkHour;
	}

	public void setNullWorkHour(boolean nullWorkHour)
	{
		this.nullWorkHour = nullWorkHour;
	}

	public boolean isPatternApplied()
	{
		return patternApplied;
	}

	public void setPatternApplied(boolean patternApplied)
	{
		this.patternApplied = patternApplied;
	}

	public int getPatternIndexForWorkDay()
	{
		return patternIndexForWorkDay;
	}

	public void setPatternIndexForWorkDay(int patternIndexForWorkDay)
	{
		this.patternIndexForWorkDay = patternIndexForWorkDay;
	}

	/**
	 * The raw Calendar.DAY_OF_WEEK number, 0 until set.
	 */
	public int getPatternStartDayAsInt()
	{
		return patternStartDay;
	}

	public void setPatternStartDay(int patternStartDay)
	{
		this.patternStartDay = patternStartDay;
	}
}
