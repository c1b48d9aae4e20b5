package com.ibm.tivoli.maximo.skd.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The Gantt model of a scheduling project that the scheduler service builds and sends to the
 * viewer: the activity and resource trees, the constraints and reservations, and what the viewer
 * needs beside them (configuration, work hours, actions, sort orders).
 */
public class MXGanttModel implements IlvGanttModel, Serializable
{
	private IlvActivity rootActivity = null;
	private IlvResource rootResource = null;
	private HashMap<IlvActivity, ArrayList<IlvActivity>> activityChildren = new HashMap<IlvActivity, ArrayList<IlvActivity>>();
	private HashMap<IlvActivity, IlvActivity> activityParents = new HashMap<IlvActivity, IlvActivity>();
	private HashMap<IlvResource, ArrayList<IlvResource>> resourceChildren = new HashMap<IlvResource, ArrayList<IlvResource>>();
	private HashMap<IlvResource, IlvResource> resourceParents = new HashMap<IlvResource, IlvResource>();
	private ArrayList<IlvConstraint> constraints = new ArrayList<IlvConstraint>();
	private ArrayList<IlvReservation> reservations = new ArrayList<IlvReservation>();

	private GanttConfigInfo ganttConfigInfo = null;
	private Date projectStartDate = null;
	private ArrayList<Date> mergedWorkPeriod = null;
	private HashMap<String, SKDCalendarInfo> workHourList = null;
	private HashMap<String, HashMap<String, SKDActionInfo>> skdActionInfo = null;
	private HashMap<Integer, SKDActionInfo> skdActionUidInfo = null;
	private HashMap<String, HashMap<String, HashMap<String, String>>> activityApplinkList = new HashMap<String, HashMap<String, HashMap<String, String>>>();
	private Map<IlvActivity, List<IlvActivity>> sortedActivityChildren = null;
	private Map<IlvResource, List<IlvResource>> sortedResourceChildren = null;

	public IlvActivity getRootActivity()
	{
		return rootActivity;
	}

	public void setRootActivity(IlvActivity root)
	{
		rootActivity = root;
	}

	/**
	 * Adds the activity under the parent, or under the root when there is no parent.
	 */
	public void addActivity(IlvActivity activity, IlvActivity parent)
	{
		if (parent == null)
			parent = rootActivity;
		ArrayList<IlvActivity> children = activityChildren.get(parent);
		if (children == null)
		{
			children = new ArrayList<IlvActivity>();
			activityChildren.put(parent, children);
		}
		children.add(activity);
		activityParents.put(activity, parent);
	}

	/**
	 * Removes the activity with the activities below it, and the constraints and reservations
	 * that name them.
	 */
	public void removeActivity(IlvActivity activity)
	{
		ArrayList<IlvActivity> children = activityChildren.remove(activity);
		if (children != null)
			for (IlvActivity child : new ArrayList<IlvActivity>(children))
				removeActivity(child);
		IlvActivity parent = activityParents.remove(activity);
		if (parent != null && activityChildren.get(parent) != null)
			activityChildren.get(parent).remove(activity);
		for (Iterator<IlvConstraint> it = constraints.iterator(); it.hasNext();)
		{
			IlvConstraint c = it.next();
			if (c.getFromActivity() == activity || c.getToActivity() == activity)
				it.remove();
		}
		for (Iterator<IlvReservation> it = reservations.iterator(); it.hasNext();)
			if (it.next().getActivity() == activity)
				it.remove();
	}

	public IlvActivity getParentActivity(IlvActivity activity)
	{
		return activityParents.get(activity);
	}

	/**
	 * The parent of an activity; null for the root.
	 */
	public IlvActivity getParent(IlvActivity activity)
	{
		return activityParents.get(activity);
	}

	public int getChildActivityCount(IlvActivity activity)
	{
		ArrayList<IlvActivity> children = activityChildren.get(activity);
		return children == null ? 0 : children.size();
	}

	public IlvActivity getChildActivity(IlvActivity activity, int index)
	{
		return activityChildren.get(activity).get(index);
	}

	public IlvResource getRootResource()
	{
		return rootResource;
	}

	public void setRootResource(IlvResource root)
	{
		rootResource = root;
	}

	public void addResource(IlvResource resource, IlvResource parent)
	{
		if (parent == null)
			parent = rootResource;
		ArrayList<IlvResource> children = resourceChildren.get(parent);
		if (children == null)
		{
			children = new ArrayList<IlvResource>();
			resourceChildren.put(parent, children);
		}
		children.add(resource);
		resourceParents.put(resource, parent);
	}

	public void removeResource(IlvResource resource)
	{
		ArrayList<IlvResource> children = resourceChildren.remove(resource);
		if (children != null)
			for (IlvResource child : new ArrayList<IlvResource>(children))
				removeResource(child);
		IlvResource parent = resourceParents.remove(resource);
		if (parent != null && resourceChildren.get(parent) != null)
			resourceChildren.get(parent).remove(resource);
		for (Iterator<IlvReservation> it = reservations.iterator(); it.hasNext();)
			if (it.next().getResource() == resource)
				it.remove();
	}

	public int getChildResourceCount(IlvResource resource)
	{
		ArrayList<IlvResource> children = resourceChildren.get(resource);
		return children == null ? 0 : children.size();
	}

	public IlvResource getChildResource(IlvResource resource, int index)
	{
		return resourceChildren.get(resource).get(index);
	}

	public void addConstraint(IlvConstraint constraint)
	{
		constraints.add(constraint);
	}

	public void removeConstraint(IlvConstraint constraint)
	{
		constraints.remove(constraint);
	}

	public Iterator constraintIterator()
	{
		return new ArrayList<IlvConstraint>(constraints).iterator();
	}

	public void addReservation(IlvReservation reservation)
	{
		reservations.add(reservation);
	}

	public void removeReservation(IlvReservation reservation)
	{
		reservations.remove(reservation);
	}

	public Iterator reservationIterator()
	{
		return new ArrayList<IlvReservation>(reservations).iterator();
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

	public HashMap<String, HashMap<String, SKDActionInfo>> getSkdActionInfo()
	{
		return skdActionInfo;
	}

	public HashMap<Integer, SKDActionInfo> getSkdActionUidInfo()
	{
		return skdActionUidInfo;
	}
}
