/*
 * Holds one shift's working time for SKDMultiShiftMerger as a sorted set of dates that the merger
 * reads in start/end pairs. It also holds an optional first non-working period, whose first date
 * the merger uses as the earliest day.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.TreeSet;

/**
 * The working periods of one shift, as a sorted set read in start/end pairs.
 */
public class SKDShiftWorkTime implements Serializable
{
	private String shiftNum = null;
	private String shiftDescription = null;
	/**
	 * Iteration is ascending, and the merger relies on this to take each two dates as one working
	 * period. A trailing unpaired date is skipped there.
	 */
	private TreeSet<Date> workingPeriodMap = new TreeSet<Date>();
	/**
	 * Stays null until it is set, and the merger ignores a null or empty list.
	 */
	private ArrayList<Date> firstNonWorkingPeriod = null;

	public void setShiftNum(String shiftNum)
	{
		this.shiftNum = shiftNum;
	}

	public void setShiftDescription(String shiftDescription)
	{
		this.shiftDescription = shiftDescription;
	}

	public TreeSet<Date> getWorkingPeriodMap()
	{
		return workingPeriodMap;
	}

	public void setWorkingPeriodMap(TreeSet<Date> workingPeriodMap)
	{
		this.workingPeriodMap = workingPeriodMap;
	}

	public ArrayList<Date> getFirstNonWorkingPeriod()
	{
		return firstNonWorkingPeriod;
	}

	public void setFirstNonWorkingPeriod(ArrayList<Date> firstNonWorkingPeriod)
	{
		this.firstNonWorkingPeriod = firstNonWorkingPeriod;
	}
}
