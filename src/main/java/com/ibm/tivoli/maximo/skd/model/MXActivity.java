package com.ibm.tivoli.maximo.skd.model;

import com.ibm.tivoli.maximo.skd.model.datagroup.pm.SKDSegmentInfo;

import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

/**
 * An activity of a scheduling project: a work order or PM with its dates and the properties read
 * from its record. Changes of its dates or of a property it had are kept as modified properties
 * (STARTTIME, ENDTIME or the property name).
 */
public class MXActivity extends IlvGeneralActivity
{
	/**
	 * Field initializers run after the superclass constructor, so if that constructor calls the
	 * overridden setters, props is still null then and those calls record nothing.
	 */
	private MXProperties props = new MXProperties();
	private HashMap<Integer, SKDSegmentInfo> segmentInfoMap = null;

	/** Makes the activities of the scheduler service. */
	public static class Factory implements MXActivityFactory
	{
		public MXActivity createActivity(IlvTimeInterval interval)
		{
			return new MXActivity(null, null, interval);
		}
	}

	public MXActivity(String id, String name, IlvTimeInterval interval)
	{
		super(id, name, interval);
	}

	public void setProperty(String key, Object value)
	{
		// The old value is read before the set; a property that was absent or null counts as not
		// had.
		boolean had = props == null ? false : getProperty(key) != null;
		Object old = had ? getProperty(key) : null;
		super.setProperty(key, value);
		if (props != null)
			props.changed(key, had, old, value);
	}

	public void setTimeInterval(Date start, Date end)
	{
		setTimeInterval(new IlvTimeInterval(start, end));
	}

	public void setTimeInterval(IlvTimeInterval interval)
	{
		// Only a real change of a time that was already set is marked; the first time set or an
		// equal time marks nothing.
		if (props != null && getStartTime() != null && !getStartTime().equals(interval.getStart()))
			markStartTimeModified();
		if (props != null && getEndTime() != null && !getEndTime().equals(interval.getEnd()))
			markEndTimeModified();
		super.setTimeInterval(interval);
	}

	public void markStartTimeModified()
	{
		props.mark("STARTTIME");
	}

	public void markEndTimeModified()
	{
		props.mark("ENDTIME");
	}

	public boolean isModified()
	{
		return props.isModified();
	}

	public Iterator getModifiedProperties()
	{
		return props.getModifiedProperties();
	}

	public HashMap<String, SKDPropertyValue> getValueHash()
	{
		return props.getValueHash();
	}

	public SKDPropertyValue getSKDPropertyValue(String propertyName)
	{
		return props.getValueHash().get(propertyName);
	}

	public void setSegmentInfoMap(HashMap<Integer, SKDSegmentInfo> segmentInfoMap)
	{
		this.segmentInfoMap = segmentInfoMap;
	}

	/**
	 * Sets a property; an internal one (the viewer's marks such as _HIGHLIGHTED) is not taken for
	 * a change of the activity.
	 */
	public void setProperty(String key, Object value, boolean internal)
	{
		// An internal set skips this class's override, so props records nothing.
		if (internal)
			super.setProperty(key, value);
		else
			setProperty(key, value);
	}

	/** The object name of the activity's record, _OBJECTNAME (WORKORDER, PM, ...). */
	public String getObjectName()
	{
		return (String) getProperty("_OBJECTNAME");
	}

	/** The object that the property's application link opens, or null. */
	public String getApplinkObject(String propertyName)
	{
		// A _APPLINKOBJ of another type throws ClassCastException.
		HashMap<String, String> objects = (HashMap<String, String>) getProperty("_APPLINKOBJ");
		return objects == null ? null : objects.get(propertyName);
	}

	/** The applications (name to description) that the property's link may open, or null. */
	public HashMap<String, String> getApplinkAppList(String propertyName)
	{
		HashMap<String, HashMap<String, String>> apps = (HashMap<String, HashMap<String, String>>) getProperty("_APPLINKAPP");
		return apps == null ? null : apps.get(propertyName);
	}

	/** The forecast segment of the sequence number, or null. */
	public SKDSegmentInfo getSKDSegmentInfo(int sequenceNumber)
	{
		// Null when no map was set or the sequence number has no segment.
		return segmentInfoMap == null ? null : segmentInfoMap.get(Integer.valueOf(sequenceNumber));
	}
}
