/*
 * A serializable holder for one forecast of a PM shown as a segment. It keeps the sequence number,
 * the current and initial start and end dates, the duration, job plan, counter, movability and
 * regeneration flags, a remark, and the titles used to label these values. It contains no logic,
 * and each setter stores its argument as given.
 */
package com.ibm.tivoli.maximo.skd.model.datagroup.pm;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

/**
 * A forecast date of a PM as a segment of its activity: the dates, the job plan and the
 * columns' titles.
 */
public class SKDSegmentInfo implements Serializable
{
	/**
	 * Stays 0 until set.
	 */
	private int forecastSeqNo = 0;
	/**
	 * The current dates and the initial dates are separate fields that nothing here keeps in step,
	 * so changing startDate or endDate leaves initialStartDate and initialEndDate as they were.
	 */
	private Date startDate = null;
	private Date endDate = null;
	private Date initialStartDate = null;
	private Date initialEndDate = null;
	/**
	 * A plain double with no link to the dates: setting the start or end does not recompute it,
	 * and it stays 0 until set.
	 */
	private double duration = 0;
	/**
	 * The job plan number and the counter are null and 0 until set, and each has a matching title
	 * in jpnumTitle or ltdcounterTitle.
	 */
	private String JPNum = null;
	private int LTDCounter = 0;
	/**
	 * Both flags default to false until set.
	 */
	private boolean movable = false;
	private boolean newDateNotNull = false;
	/**
	 * The title is held beside the value it labels and stays null until setNewDateTitle runs.
	 */
	private String newDateTitle = null;
	private boolean regenerate = false;
	/**
	 * This title pairs with the regenerate flag and stays null until set.
	 */
	private String regenerateTitle = null;
	private String remark = null;
	/**
	 * The remark and its title are set separately, and either may be null on its own.
	 */
	private String remarkTitle = null;
	/**
	 * Both title maps map strings to strings and are null until set. They are stored by reference,
	 * so later changes the caller makes to a map show through here.
	 */
	private HashMap<String, String> SKDPMForecastJPTitleMap = null;
	private HashMap<String, String> SKDPMForecastTitleMap = null;
	private String jpnumTitle = null;
	private String ltdcounterTitle = null;

	public void setForecastSeqNo(int forecastSeqNo)
	{
		this.forecastSeqNo = forecastSeqNo;
	}

	public void setStartDate(Date startDate)
	{
		this.startDate = startDate;
	}

	public void setEndDate(Date endDate)
	{
		this.endDate = endDate;
	}

	public void setInitialStartDate(Date initialStartDate)
	{
		this.initialStartDate = initialStartDate;
	}

	public void setInitialEndDate(Date initialEndDate)
	{
		this.initialEndDate = initialEndDate;
	}

	public void setDuration(double duration)
	{
		this.duration = duration;
	}

	public void setJPNum(String JPNum)
	{
		this.JPNum = JPNum;
	}

	public void setLTDCounter(int LTDCounter)
	{
		this.LTDCounter = LTDCounter;
	}

	public void setMovable(boolean movable)
	{
		this.movable = movable;
	}

	public void setNewDateNotNull(boolean newDateNotNull)
	{
		this.newDateNotNull = newDateNotNull;
	}

	public void setNewDateTitle(String newDateTitle)
	{
		this.newDateTitle = newDateTitle;
	}

	public void setRegenerate(boolean regenerate)
	{
		this.regenerate = regenerate;
	}

	public void setRegenerateTitle(String regenerateTitle)
	{
		this.regenerateTitle = regenerateTitle;
	}

	public void setRemark(String remark)
	{
		this.remark = remark;
	}

	public void setRemarkTitle(String remarkTitle)
	{
		this.remarkTitle = remarkTitle;
	}

	public void setSKDPMForecastJPTitleMap(HashMap<String, String> SKDPMForecastJPTitleMap)
	{
		this.SKDPMForecastJPTitleMap = SKDPMForecastJPTitleMap;
	}

	public void setSKDPMForecastTitleMap(HashMap<String, String> SKDPMForecastTitleMap)
	{
		this.SKDPMForecastTitleMap = SKDPMForecastTitleMap;
	}

	public void setjpnumTitle(String jpnumTitle)
	{
		this.jpnumTitle = jpnumTitle;
	}

	public void setltdcounterTitle(String ltdcounterTitle)
	{
		this.ltdcounterTitle = ltdcounterTitle;
	}

	public Date getEndDate()
	{
		return endDate;
	}

	public Date getInitialStartDate()
	{
		return initialStartDate;
	}

	public Date getInitialEndDate()
	{
		return initialEndDate;
	}

	public double getDuration()
	{
		return duration;
	}

	public String getJPNum()
	{
		return JPNum;
	}

	public int getLTDCounter()
	{
		return LTDCounter;
	}

	public String getNewDateTitle()
	{
		return newDateTitle;
	}

	public boolean isRegenerate()
	{
		return regenerate;
	}

	public String getRegenerateTitle()
	{
		return regenerateTitle;
	}

	public String getRemark()
	{
		return remark;
	}

	public String getRemarkTitle()
	{
		return remarkTitle;
	}

	public String getjpnumTitle()
	{
		return jpnumTitle;
	}

	public String getltdcounterTitle()
	{
		return ltdcounterTitle;
	}
}
