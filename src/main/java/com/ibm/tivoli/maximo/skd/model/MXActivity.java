package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.util.Date;

/**
 * An activity of a scheduling project: a work order or PM with its dates and the properties read
 * from its record.
 */
public class MXActivity extends IlvGeneralActivity
{
	public MXActivity(String id, String name, IlvTimeInterval interval)
	{
		super(id, name, interval);
	}

	public void setTimeInterval(Date start, Date end)
	{
		setTimeInterval(new IlvTimeInterval(start, end));
	}
}
