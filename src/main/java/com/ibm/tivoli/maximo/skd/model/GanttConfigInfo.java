/*
 * Gathers the property descriptions for four kinds of Gantt items (activities, resources,
 * reservations and constraints) together with split pane positions, the visible time window,
 * selections and extra property data. Each add method appends the info to its list and puts the
 * info's property name into a paired insertion-ordered set. The name iterators therefore yield
 * each name once, in first-added order, while the lists keep every entry. Lookups by name scan the
 * matching list from its start and return the first entry whose name equals the argument, or null.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class GanttConfigInfo implements IGanttConfigInfo, Serializable
{
	/**
	 * Each list is paired with the name set on the next line; the add methods of this class update
	 * both together.
	 */
	List<IMXActivityPropertyInfo> activityPropertyInfoList = new LinkedList<IMXActivityPropertyInfo>();
	/**
	 * LinkedHashSet keeps first insertion order and ignores a repeated name, but the repeated info
	 * is still appended to the list. For example, adding A, B, then A again gives names A, B and a
	 * list of three entries.
	 */
	Set<String> activityPropertyNames = new LinkedHashSet<String>();
	List<IMXResourcePropertyInfo> resourcePropertyInfoList = new LinkedList<IMXResourcePropertyInfo>();
	Set<String> resourcePropertyNames = new LinkedHashSet<String>();
	List<IMXReservationPropertyInfo> reservationPropertyInfoList = new LinkedList<IMXReservationPropertyInfo>();
	Set<String> reservationPropertyNames = new LinkedHashSet<String>();
	List<IMXConstraintPropertyInfo> constraintPropertyInfoList = new LinkedList<IMXConstraintPropertyInfo>();
	Set<String> constraintPropertyNames = new LinkedHashSet<String>();
	
	/**
	 * -1 means the value was never set; nothing in this class checks or replaces it.
	 */
	private int vSplitPaneDividerLocation = -1;
	private int hSplitPaneDividerLocation = -1;
	private long visibleStartTime = -1;
	private long visibleInterval = -1;
	private ArrayList<String> selectedActivities = null;
	private ArrayList<String> selectedResources = null;
	private HashMap<String, Object> propertyData = null; 

	/**
	 * Appends to the list first, then reads the name for the set, so both stay in the same order
	 * of first appearance.
	 */
	public void addActivityPropertyInfo(IMXActivityPropertyInfo activityPropertyInfo)
	{
		activityPropertyInfoList.add(activityPropertyInfo);
		activityPropertyNames.add(activityPropertyInfo.getPropertyName());
	}
	
	public void addResourcePropertyInfo(IMXResourcePropertyInfo resourcePropertyInfo)
	{
		resourcePropertyInfoList.add(resourcePropertyInfo);
		resourcePropertyNames.add(resourcePropertyInfo.getPropertyName());
	}

	public void addReservationPropertyInfo(IMXReservationPropertyInfo reservationPropertyInfo)
	{
		reservationPropertyInfoList.add(reservationPropertyInfo);
		reservationPropertyNames.add(reservationPropertyInfo.getPropertyName());
	}

	public void addConstraintPropertyInfo(IMXConstraintPropertyInfo constraintPropertyInfo)
	{
		constraintPropertyInfoList.add(constraintPropertyInfo);
		constraintPropertyNames.add(constraintPropertyInfo.getPropertyName());
	}

	/**
	 * Iterates the live set: an add during iteration makes the next step throw
	 * ConcurrentModificationException, and remove through the iterator deletes the name while its
	 * list entry stays.
	 */
	public Iterator getActivityPropertyNames()
	{
		return activityPropertyNames.iterator();
	}
	
	/**
	 * Walks the list by index and returns on the first equal name, so with duplicates the earliest
	 * added entry wins. On a LinkedList each get(i) walks from one end, so the cost grows with the
	 * square of the list size. A null argument matches nothing, because equals is called on the
	 * stored names.
	 */
	public IMXActivityPropertyInfo getActivityPropertyInfo(String propertyName)
	{
		int size = activityPropertyInfoList.size();
		for (int i = 0; i < size; ++i)
		{
			IMXActivityPropertyInfo info = activityPropertyInfoList.get(i); 
			if (info.getPropertyName().equals(propertyName))
				return info;
		}
		
		return null;
	}
	
	public Iterator getResourcePropertyNames()
	{
		return resourcePropertyNames.iterator();
	}

	/**
	 * Same first-match scan as the activity lookup, over resource entries; returns null when no
	 * name matches.
	 */
	public IMXResourcePropertyInfo getResourcePropertyInfo(String propertyName)
	{
		int size = resourcePropertyInfoList.size();
		for (int i = 0; i < size; ++i)
		{
			IMXResourcePropertyInfo info = resourcePropertyInfoList.get(i); 
			if (info.getPropertyName().equals(propertyName))
				return info;
		}
		
		return null;
	}
	
	public Iterator getReservationPropertyNames()
	{
		return reservationPropertyNames.iterator();
	}

	/**
	 * Same first-match scan, over reservation entries.
	 */
	public IMXReservationPropertyInfo getReservationPropertyInfo(String propertyName)
	{
		int size = reservationPropertyInfoList.size();
		for (int i = 0; i < size; ++i)
		{
			IMXReservationPropertyInfo info = reservationPropertyInfoList.get(i); 
			if (info.getPropertyName().equals(propertyName))
				return info;
		}
		
		return null;
	}

	public Iterator getConstraintPropertyNames()
	{
		return constraintPropertyNames.iterator();
	}
	
	/**
	 * Same first-match scan, over constraint entries.
	 */
	public IMXConstraintPropertyInfo getConstraintPropertyInfo(String propertyName)
	{
		int size = constraintPropertyInfoList.size();
		for (int i = 0; i < size; ++i)
		{
			IMXConstraintPropertyInfo info = constraintPropertyInfoList.get(i); 
			if (info.getPropertyName().equals(propertyName))
				return info;
		}
		
		return null;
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

	/**
	 * Returns the stored list itself, or null if none was set.
	 */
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

	/**
	 * Replaces the stored map reference; no copy is made.
	 */
	public void setPropertyData(HashMap<String, Object> propertyData)
	{
		this.propertyData = propertyData;
	}
}
