/*
 * Holds Gantt layout and selection state as one serializable object: a project id, the two split
 * pane divider positions, the visible time window, lists of selected activity and resource
 * strings, and a map of named extra property values. Numeric fields start at -1 and the lists and
 * map start at null until a setter runs. Setters store the given list or map reference as is, and
 * getters hand the same reference back, so later changes by either side show in both.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

public class GanttConfigChanges implements Serializable
{
	private String projectId = null;
	/**
	 * -1 stands for "not set"; the getters return it unchanged, so callers must test for it before
	 * using the value as a position or time.
	 */
	private int vSplitPaneDividerLocation = -1;
	private int hSplitPaneDividerLocation = -1;
	private long visibleStartTime = -1;
	private long visibleInterval = -1;
	private ArrayList<String> selectedActivities = null;
	private ArrayList<String> selectedResources = null;
	private HashMap<String, Object> propertyData = null; 
	
	public String getProjectId()
	{
		return projectId;
	}

	public void setProjectId(String projectId)
	{
		this.projectId = projectId;
	}

	public int getVSplitPaneDividerLocation()
	{
		return vSplitPaneDividerLocation;
	}

	public void setVSplitPaneDividerLocation(int splitPaneDividerLocation)
	{
		vSplitPaneDividerLocation = splitPaneDividerLocation;
	}

	public int getHSplitPaneDividerLocation()
	{
		return hSplitPaneDividerLocation;
	}

	public void setHSplitPaneDividerLocation(int splitPaneDividerLocation)
	{
		hSplitPaneDividerLocation = splitPaneDividerLocation;
	}

	public long getVisibleStartTime()
	{
		return visibleStartTime;
	}

	public void setVisibleStartTime(long visibleStartTime)
	{
		this.visibleStartTime = visibleStartTime;
	}

	public long getVisibleInterval()
	{
		return visibleInterval;
	}

	public void setVisibleInterval(long visibleInterval)
	{
		this.visibleInterval = visibleInterval;
	}

	public ArrayList<String> getSelectedActivities()
	{
		return selectedActivities;
	}
	
	public void setSelectedActivities(ArrayList<String> selectedActivities)
	{
		this.selectedActivities = selectedActivities;
	}

	public ArrayList<String> getSelectedResources()
	{
		return selectedResources;
	}
	
	public void setSelectedResources(ArrayList<String> selectedResources)
	{
		this.selectedResources = selectedResources;
	}

	public HashMap<String, Object> getPropertyData()
	{
		return propertyData;
	}

	public void setPropertyData(HashMap<String, Object> propertyData)
	{
		this.propertyData = propertyData;
	}

	
	/**
	 * Returns null both when no map exists yet and when the name has no entry (or maps to null),
	 * so callers cannot tell these cases apart.
	 */
	public Object getPropertyValue(String propertyName)
	{
		if (propertyData == null)
			return null;
		
		return propertyData.get(propertyName);
	}
	
	/**
	 * Creates the map on first write. Writing the same name twice keeps only the last value. A
	 * later setPropertyData call replaces the whole map and drops values written here.
	 */
	public void setPropertyValue(String propertyName, Object value)
	{
		if (propertyData == null)
			propertyData = new HashMap<String, Object>();
		propertyData.put(propertyName, value);
	}
}
