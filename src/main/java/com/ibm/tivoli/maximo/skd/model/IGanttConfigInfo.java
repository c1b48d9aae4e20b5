/*
 * Read-only view of Gantt configuration: name iterators and by-name lookups for activity,
 * resource, reservation and constraint property descriptions, plus split pane positions, the
 * visible time window, selections and extra property data. It declares no setters, so
 * implementations such as GanttConfigInfo fill it themselves.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public interface IGanttConfigInfo
{
	public Iterator getActivityPropertyNames();
	public IMXActivityPropertyInfo getActivityPropertyInfo(String propertyName);
	public Iterator getResourcePropertyNames();
	public IMXResourcePropertyInfo getResourcePropertyInfo(String propertyName);
	public Iterator getReservationPropertyNames();
	public IMXReservationPropertyInfo getReservationPropertyInfo(String propertyName);
	public Iterator getConstraintPropertyNames();
	public IMXConstraintPropertyInfo getConstraintPropertyInfo(String propertyName);
	
	public int getHSplitPaneDividerLocation();
	public int getVSplitPaneDividerLocation();
	public long getVisibleStartTime();
	public long getVisibleInterval();
	public ArrayList<String> getSelectedActivities();
	public ArrayList<String> getSelectedResources();
	public HashMap<String, Object> getPropertyData();
}
