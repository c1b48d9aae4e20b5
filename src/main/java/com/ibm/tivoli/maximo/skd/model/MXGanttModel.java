package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.model.IlvDefaultGanttModel;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The Gantt model of a scheduling project that the scheduler service builds and sends to the
 * viewer: the activity and resource trees, the constraints and reservations, and what the viewer
 * needs beside them (configuration, work hours, actions, sort orders).
 */
public class MXGanttModel extends IlvDefaultGanttModel
{
	/**
	 * Everything below but the applink map stays null until its setter is called.
	 */
	private GanttConfigInfo ganttConfigInfo = null;
	private Date projectStartDate = null;
	/**
	 * Dates come in pairs: entries 0 and 1 are the first period's begin and end, 2 and 3 the next,
	 * so the size is even.
	 */
	private ArrayList<Date> mergedWorkPeriod = null;
	private HashMap<String, SKDCalendarInfo> workHourList = null;
	private HashMap<String, HashMap<String, SKDActionInfo>> skdActionInfo = null;
	private HashMap<Integer, SKDActionInfo> skdActionUidInfo = null;
	/**
	 * Keyed by work order class; getActivityApplinkList gives null for a class that was never set,
	 * and setting a class again replaces its list.
	 */
	private HashMap<String, HashMap<String, HashMap<String, String>>> activityApplinkList = new HashMap<String, HashMap<String, HashMap<String, String>>>();
	private Map<IlvActivity, List<IlvActivity>> sortedActivityChildren = null;
	private Map<IlvResource, List<IlvResource>> sortedResourceChildren = null;

	/**
	 * Adds the activity under the parent, or under the root when there is no parent.
	 */
	public void addActivity(IlvActivity activity, IlvActivity parent, int index)
	{
		// The index is the place among the parent's children; using the root keeps every activity
		// inside the tree.
		super.addActivity(activity, parent == null ? getRootActivity() : parent, index);
	}

	/**
	 * Adds the resource under the parent, or under the root when there is no parent.
	 */
	public void addResource(IlvResource resource, IlvResource parent, int index)
	{
		super.addResource(resource, parent == null ? getRootResource() : parent, index);
	}

	public void setGanttConfigInfo(GanttConfigInfo ganttConfigInfo)
	{
		this.ganttConfigInfo = ganttConfigInfo;
	}

	public void setProjectStartDate(Date projectStartDate)
	{
		this.projectStartDate = projectStartDate;
	}

	/**
	 * The non-working periods of the project's shifts, as begin/end pairs.
	 */
	public ArrayList<Date> getMergedWorkPeriod()
	{
		return mergedWorkPeriod;
	}

	public void setMergedWorkPeriod(ArrayList<Date> mergedWorkPeriod)
	{
		this.mergedWorkPeriod = mergedWorkPeriod;
	}

	public void setWorkHourList(HashMap<String, SKDCalendarInfo> workHourList)
	{
		this.workHourList = workHourList;
	}

	public void setSkdActionInfo(HashMap<String, HashMap<String, SKDActionInfo>> skdActionInfo)
	{
		this.skdActionInfo = skdActionInfo;
	}

	public void setSkdActionUidInfo(HashMap<Integer, SKDActionInfo> skdActionUidInfo)
	{
		this.skdActionUidInfo = skdActionUidInfo;
	}

	public HashMap<String, HashMap<String, String>> getActivityApplinkList(String woClass)
	{
		return activityApplinkList.get(woClass);
	}

	public void setActivityApplinkList(String woClass, HashMap<String, HashMap<String, String>> applinkList)
	{
		activityApplinkList.put(woClass, applinkList);
	}

	public void setSortedActivityChildren(Map<IlvActivity, List<IlvActivity>> sortedActivityChildren)
	{
		this.sortedActivityChildren = sortedActivityChildren;
	}

	public void setSortedResourceChildren(Map<IlvResource, List<IlvResource>> sortedResourceChildren)
	{
		this.sortedResourceChildren = sortedResourceChildren;
	}

	public GanttConfigInfo getGanttConfigInfo()
	{
		return ganttConfigInfo;
	}

	/**
	 * Returns the model's own map, so a caller's changes show in the model.
	 */
	public HashMap<String, HashMap<String, SKDActionInfo>> getSkdActionInfo()
	{
		return skdActionInfo;
	}

	public HashMap<Integer, SKDActionInfo> getSkdActionUidInfo()
	{
		return skdActionUidInfo;
	}
}
