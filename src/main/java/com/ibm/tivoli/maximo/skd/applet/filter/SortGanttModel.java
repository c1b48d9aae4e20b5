/*
 * Presents a filtered Gantt model whose child activities are reordered by a pluggable comparator,
 * and keeps that order in step with the underlying model. A map from each parent activity to its
 * sorted children is built by walking the filtered model in preorder, and the overridden child
 * accessors read from it. With no comparator the map is null and children come straight from the
 * base filter in their native order. Changing the comparator emits moved events that step each
 * parent's old order into the new one. Nested handlers turn the underlying model's property,
 * insert, remove and move events into sorted positions, rebuilding only the affected entries
 * before forwarding them. Structural edits switch off the parents' automatic time-interval
 * calculation while they run.
 */
package com.ibm.tivoli.maximo.skd.applet.filter;

import com.ibm.tivoli.maximo.skd.applet.util.SKDFormat;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.IGanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.IMXActivityPropertyInfo;
import com.ibm.tivoli.maximo.skd.model.MXActivity;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvGanttModelUtil;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ActivityNameEvent;
import ilog.views.gantt.event.ActivityPropertyEvent;
import ilog.views.gantt.event.ActivityTimeIntervalEvent;
import ilog.views.gantt.model.IlvSimpleActivity;
import ilog.views.gantt.model.filter.IlvBasicFilterGanttModel;
import ilog.views.gantt.model.filter.IlvFilterGanttModel;
import ilog.views.gantt.model.general.ActivityUserPropertyEvent;
import ilog.views.util.filter.IlvFilter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.WeakHashMap;

public class SortGanttModel extends IlvBasicFilterGanttModel {
	/**
	 * Stays false until the constructor has built the cache itself, so a setFilteredModel call
	 * that arrives before then skips the rebuild.
	 */
	private boolean init = false;
	/**
	 * Maps each parent activity to its children in sorted order; null whenever there is no
	 * comparator or no filtered model, which makes the accessors fall back to native order.
	 */
	private Map activityChildrenCache;
	private ActivityComparator activityComparator;
	/**
	 * Set by initSKDUtil, together with skdf, locale, timezone and ganttConfigInfo, which stay
	 * null until it runs.
	 */
	private boolean initskd = false;
	private SKDUtility skdu = null;
	private SKDFormat skdf = null;
	protected Locale locale;
	protected TimeZone timezone;
	private IGanttConfigInfo ganttConfigInfo = null;

    public SortGanttModel(IlvGanttModel filteredModel, IlvFilter<IlvActivity> activityFilter, IlvFilter<IlvResource> resourceFilter) {
        super(filteredModel);
        // The comparator is still null here, so the cache starts null and stays so until
        // setActivityComparator installs one.
        initCache();
        init = true;
        skdu = SKDUtility.getSKDUtility();
        this.setActivityFilter(activityFilter);
        this.setResourceFilter(resourceFilter);
    }
    
    /**
     * Reads the gantt configuration and the user's locale, time zone and formatter from the applet
     * reached through the shared SKDUtility; each call chain dereferences the applet, so it must
     * run after the applet and its model exist.
     */
    public void initSKDUtil(){
    	/** get config info */
        ganttConfigInfo = skdu.getApplet().getViewer().getAppletModel().getMXGanttModel()
        			.getGanttConfigInfo();
        /** initialize the locale and time zone for user */
        locale = skdu.getApplet().getSKDUserLocaleData().getUserLocale();
        String timezoneid = skdu.getApplet().getSKDUserLocaleData().getUserTimeZoneId();
        // TimeZone.getTimeZone falls back to GMT when the id is not recognised.
        timezone = TimeZone.getTimeZone(timezoneid);
        skdf = new SKDFormat(skdu.getApplet().getSKDUserLocaleData());
        initskd = true;
    }

	@Override
	public void setFilteredModel(IlvGanttModel model) {
		super.setFilteredModel(model);
		// Rebuilds the sorted cache, since the old entries are keyed by activities of the previous
		// model.
		if (init) initCache();
	}

	/**
	 * Visits every activity in preorder and stores an entry for each, so leaves get an empty list;
	 * entries are sorted only if a comparator is set at the time of the call.
	 */
	private Map computeCache() {
		IlvGanttModel filteredModel = getFilteredModel();
		Map cache = new HashMap();
		if (filteredModel != null) {
			Iterator i = IlvGanttModelUtil.activityPreorderIterator(filteredModel);
			while(i.hasNext()) {
				IlvActivity a = (IlvActivity)i.next();
				updateCacheForParent(cache, a);
			}
		}
		return cache;
	}

	private void initCache() {
		IlvGanttModel filteredModel = getFilteredModel();
		if (filteredModel == null || activityComparator == null) {
			activityChildrenCache = null;
		} else {
			activityChildrenCache = computeCache();
		}
	}

	/**
	 * Reads children through the superclass rather than this class's getChildActivity, which would
	 * read the cache being built; the fresh list is sorted in place and replaces any older entry
	 * for the parent.
	 */
	private void updateCacheForParent(Map cache, IlvActivity parent) {
		List children = getNativeChildren(parent);
		if (activityComparator != null) Collections.sort(children, activityComparator);
		cache.put(parent, children);
	}

	private void updateCacheForParent(IlvActivity parent) {
		if (activityChildrenCache != null) updateCacheForParent(activityChildrenCache, parent);
	}

	/**
	 * Drops entries whose parent has left the filtered model, so removed subtrees do not linger as
	 * keys.
	 */
	private void updateCacheForRemovedParents() {
		if (activityChildrenCache == null) return;
		IlvGanttModel filteredModel = getFilteredModel();
		for(Iterator i = activityChildrenCache.keySet().iterator(); i.hasNext();) {
			IlvActivity a = (IlvActivity)i.next();
			if (!filteredModel.contains(a)) i.remove();
		}
	}

	/**
	 * Returns a new list on each call, so sorting it never reorders the underlying model; empty
	 * when there is no filtered model.
	 */
	private List getNativeChildren(IlvActivity parent) {
		IlvGanttModel filteredModel = getFilteredModel();
		if (filteredModel == null) return new ArrayList(0);
		int childCount = super.getChildActivityCount(parent);
		ArrayList children = new ArrayList(childCount);
		for (int i = 0; i < childCount; i++) {
			children.add(super.getChildActivity(parent, i));
		}
		return children;
	}
	
	/**
	 * Same rebuild as initCache, exposed for callers outside this class.
	 */
	public void reInitCache(){
		IlvGanttModel filteredModel = getFilteredModel();
		if (filteredModel == null || activityComparator == null) {
			activityChildrenCache = null;
		} else {
			activityChildrenCache = computeCache();
		}
	}

	/**
	 * With a cache, a parent absent from it yields null rather than a list; without a cache the
	 * native children are rebuilt on each call.
	 */
	private List getSortedChildren(Map cache, IlvActivity parent) {
		if (cache != null) {
			return (List)cache.get(parent);
		} else {
			return getNativeChildren(parent);
		}
	}

	private List getSortedChildren(IlvActivity parent) {
		return getSortedChildren(activityChildrenCache, parent);		
	}

	public ActivityComparator getActivityComparator() {
		return this.activityComparator;
	}

	/**
	 * Captures the current order (the live cache, or one computed while the old comparator is
	 * still in place), installs the new comparator and rebuilds, then replays the difference as
	 * moved events.
	 */
	public void setActivityComparator(ActivityComparator activityComparator) {
		Map oldCache = this.activityChildrenCache;
		IlvGanttModel filteredModel = getFilteredModel();
		if (filteredModel != null && oldCache == null) oldCache = computeCache();
		this.activityComparator = activityComparator;
		initCache();
		// The old cache is reinstalled while events fire so listeners querying this model see the
		// intermediate order matching each event; the old lists are edited in place step by step.
		// Example: old [A,B,C], new [C,A,B]: C moves from 2 to 0 giving [C,A,B], after which A and
		// B already match, so a single event fires.
		if (oldCache != null) {
			Map newCache = activityChildrenCache;
			/* Generate these events using this.activityChildrenCache. */
			this.activityChildrenCache = oldCache;
			for(Iterator i = oldCache.keySet().iterator(); i.hasNext();) {
				IlvActivity parent = (IlvActivity)i.next();
				List oldChildren = (List)oldCache.get(parent);
				// When the new comparator is null, newCache is null and this falls back to the
				// native order.
				List newChildren = getSortedChildren(newCache, parent);
				for(int newIndex = 0; newIndex < newChildren.size(); newIndex++) {
					IlvActivity child = (IlvActivity)newChildren.get(newIndex);
					int oldIndex = oldChildren.indexOf(child);
					if (newIndex != oldIndex) {
						oldChildren.remove(oldIndex); oldChildren.add(newIndex, child);
						fireActivityMoved(child, parent, oldIndex, parent, newIndex);
					}
				}
			}
			this.activityChildrenCache = newCache;
		}
	}

	public static class ActivityNameComparator implements ActivityComparator {
		/**
		 * The default-locale collator orders names by language rules rather than raw character
		 * codes.
		 */
		private Collator collator = Collator.getInstance();
		public int compare(IlvActivity a1, IlvActivity a2) {
			return collator.compare(a1.getName(), a2.getName());
		}
		public boolean changesSortOrder(ActivityPropertyEvent event) {
			return event instanceof ActivityNameEvent;
		}
	}

	public static class ActivityStartTimeComparator implements ActivityComparator {
		public int compare(IlvActivity a1, IlvActivity a2) {
			return a1.getStartTime().compareTo(a2.getStartTime());
		}
		public boolean changesSortOrder(ActivityPropertyEvent event) {
			// Only a time-interval change whose start actually differs triggers a re-sort; an
			// end-only change does not.
			if (!(event instanceof ActivityTimeIntervalEvent)) return false;
			ActivityTimeIntervalEvent timeEvent = (ActivityTimeIntervalEvent)event;
			Date oldStart = timeEvent.getOldTimeInterval().getStart();
			Date newStart = timeEvent.getNewTimeInterval().getStart();
			return (oldStart.compareTo(newStart) != 0);
		}
	}

	public static class ActivityEndTimeComparator implements ActivityComparator {
		public int compare(IlvActivity a1, IlvActivity a2) {
			return a1.getEndTime().compareTo(a2.getEndTime());
		}
		/**
		 * Mirrors the start-time comparator, but on the end date.
		 */
		public boolean changesSortOrder(ActivityPropertyEvent event) {
			if (!(event instanceof ActivityTimeIntervalEvent)) return false;
			ActivityTimeIntervalEvent timeEvent = (ActivityTimeIntervalEvent)event;
			Date oldEnd = timeEvent.getOldTimeInterval().getEnd();
			Date newEnd = timeEvent.getNewTimeInterval().getEnd();
			return (oldEnd.compareTo(newEnd) != 0);
		}
	}
	
	/**
	 * Sorts by one named attribute: name, startTime and endTime use the activity's own getters,
	 * and any other attribute is read as an MXActivity property whose type comes from the gantt
	 * configuration.
	 */
	public static class CustomActivityComparator implements ActivityComparator {
		private Collator collator = Collator.getInstance();
		private String attribute;
		public CustomActivityComparator(String attrName){
			attribute = attrName;
		}
		
		public int compare(IlvActivity a1, IlvActivity a2) {
			String propertyname = attribute;
			// A null or empty attribute makes all activities equal, so the stable Collections.sort
			// keeps the native order.
			if (propertyname == null || propertyname.equals("")){
				return 0;
			}else{
				if (attribute.equals("name")){
					propertyname = "NAME";
				}else if (attribute.equals("startTime")){
					propertyname = "STARTTIME";
				}else if (attribute.equals("endTime")){
					propertyname = "ENDTIME";				
				}
			}//end else
			if (attribute.equals("name")){
				return collator.compare(a1.getName(), a2.getName());
			}else if (attribute.equals("startTime")){
				return a1.getStartTime().compareTo(a2.getStartTime());
			}else if (attribute.equals("endTime")){
				return a1.getEndTime().compareTo(a2.getEndTime());
			}
			// The configuration is looked up through the shared utility on every comparison; a
			// property it does not know compares as equal.
			IGanttConfigInfo ganttConfigInfo = SKDUtility.getSKDUtility()
				.getGanttConfigInfo();
			IMXActivityPropertyInfo actproptinfo = 
				ganttConfigInfo.getActivityPropertyInfo(propertyname);
			if (actproptinfo == null) return 0;
			
			// data type codes: 3-5 dates, 6-7 integers, 8-11 decimals
			switch (actproptinfo.getDataType()){
			case 3:
			case 4:
			case 5:{
				// Missing values sort after present ones: a null first value returns 1, a null
				// second value returns -1.
				Date date1 = (Date)((MXActivity)a1).getProperty(propertyname);
				Date date2 = (Date)((MXActivity)a2).getProperty(propertyname);
				if (date1==null && date2 == null) return 0;
				else if (date1 == null) return 1;
				else if (date2 == null) return -1;
				else return date1.compareTo(date2);
			}
			case 6:
			case 7:{
				Object int1 = ((MXActivity)a1).getProperty(propertyname);
				Object int2 = ((MXActivity)a2).getProperty(propertyname);
				// Integer values arrive as strings, with an empty string treated like null;
				// parsing them makes "10" sort after "9" instead of before it as text would.
				if ((int1==null || int1.equals("")) && (int2 == null||int2.equals("")) ) return 0;
				else if (int1 == null || int1.equals("")) return 1;
				else if (int2 == null|| int2.equals("") ) return -1;
				else {
					Comparable inttemp = Integer.valueOf((String)int1);
					return inttemp.compareTo(Integer.valueOf((String)int2));
				}
			}
			case 8:
			case 9:	
			case 10:	
			case 11:{
				Double double1 = (Double)((MXActivity)a1).getProperty(propertyname);
				Double double2 = (Double)((MXActivity)a2).getProperty(propertyname);
				if (double1==null && double2 == null) return 0;
				else if (double1 == null) return 1;
				else if (double2 == null) return -1;
				else{
					return double1.compareTo(double2);
				}
			}
			default:
				// Any other data type is read as a String property and compared with the collator.
				String str1 = (String)((MXActivity)a1).getProperty(propertyname);
				String str2 = (String)((MXActivity)a2).getProperty(propertyname);
				if (str1==null && str2 == null) return 0;
				else if (str1 == null) return 1;
				else if (str2 == null) return -1;
				else return collator.compare(str1, str2);
			}			
		}//end compare
		
		/**
		 * Attribute matching here is case-insensitive, so "name" and "NAME" both react to name
		 * events; for any other attribute every user-property event triggers a re-sort, whichever
		 * property it names.
		 */
		public boolean changesSortOrder(ActivityPropertyEvent event) {
			if (attribute.equalsIgnoreCase("NAME")){
				return event instanceof ActivityNameEvent;
			}else if (attribute.equalsIgnoreCase("STARTTIME") || attribute.equalsIgnoreCase("ENDTIME")){
				if (!(event instanceof ActivityTimeIntervalEvent)) return false;
				ActivityTimeIntervalEvent timeEvent = (ActivityTimeIntervalEvent)event;
				if (attribute.equalsIgnoreCase("STARTTIME")){
					Date oldStart = timeEvent.getOldTimeInterval().getStart();
					Date newStart = timeEvent.getNewTimeInterval().getStart();
					return (oldStart.compareTo(newStart) != 0);
				}else{
					Date oldEnd = timeEvent.getOldTimeInterval().getEnd();
					Date newEnd = timeEvent.getNewTimeInterval().getEnd();
					return (oldEnd.compareTo(newEnd) != 0);
				}
			}else{
				return event instanceof ActivityUserPropertyEvent;
			}
		}//end changesSortOrder
	}

	/**
	 * changesSortOrder lets the activity handler skip re-sorting for property events that cannot
	 * affect this comparator's order.
	 */
	public interface ActivityComparator extends Comparator<IlvActivity> {
		public int compare(IlvActivity a1, IlvActivity a2);
		public boolean changesSortOrder(ActivityPropertyEvent event);
	}
	
	/**
	 * Switches off the parent's automatic time-interval calculation from its children while the
	 * child is added, and restores the saved setting in finally even if the insertion throws.
	 */
	@Override
	public void addActivity(IlvActivity newActivity, IlvActivity parent,
			int index) {
		boolean parentAutoCalc = false;
		IlvSimpleActivity simpleParent = null;
		if (parent instanceof IlvSimpleActivity) {
			simpleParent = (IlvSimpleActivity)parent;
			parentAutoCalc = simpleParent.getAutoCalcTimeIntervalFromChildren();
			simpleParent.setAutoCalcTimeIntervalFromChildren(false);
		}
		try{
			super.addActivity(newActivity, parent, index);
		}finally{
			if (simpleParent != null)
				simpleParent.setAutoCalcTimeIntervalFromChildren(parentAutoCalc);
		}
	}

	/**
	 * Same guard as addActivity, around removal by index.
	 */
	@Override
	public void removeActivity(IlvActivity parent, int index) {
		boolean parentAutoCalc = false;
		IlvSimpleActivity simpleParent = null;
		if (parent instanceof IlvSimpleActivity) {
			simpleParent = (IlvSimpleActivity)parent;
			parentAutoCalc = simpleParent.getAutoCalcTimeIntervalFromChildren();
			simpleParent.setAutoCalcTimeIntervalFromChildren(false);
		}
		try{
			super.removeActivity(parent, index);
		}finally{
			if (simpleParent != null)
				simpleParent.setAutoCalcTimeIntervalFromChildren(parentAutoCalc);
		}
	}

	@Override
	public void removeActivity(IlvActivity activity) {
		// The parent is looked up before removal, while the activity is still attached to it.
		IlvActivity parent = getParentActivity(activity);
		boolean parentAutoCalc = false;
		IlvSimpleActivity simpleParent = null;
		if (parent instanceof IlvSimpleActivity) {
			simpleParent = (IlvSimpleActivity)parent;
			parentAutoCalc = simpleParent.getAutoCalcTimeIntervalFromChildren();
			simpleParent.setAutoCalcTimeIntervalFromChildren(false);
		}	
		try{
			super.removeActivity(activity);
		}finally{
			if (simpleParent != null)
				simpleParent.setAutoCalcTimeIntervalFromChildren(parentAutoCalc);
		}
	}

	@Override
	public void moveActivity(IlvActivity activity, IlvActivity newParent,
			int newIndex) {
		IlvActivity oldParent = getParentActivity(activity);
		boolean oldParentAutoCalc = false;
		boolean newParentAutoCalc = false;
		IlvSimpleActivity simpleOldParent = null;
		IlvSimpleActivity simpleNewParent = null;
		if (oldParent instanceof IlvSimpleActivity) {
			simpleOldParent = (IlvSimpleActivity)oldParent;
			oldParentAutoCalc = simpleOldParent.getAutoCalcTimeIntervalFromChildren();
			simpleOldParent.setAutoCalcTimeIntervalFromChildren(false);
		}
		// The new parent is saved only when it differs; saving the same parent a second time would
		// record the already-cleared false and restore false at the end.
		if (newParent != oldParent) {
			if (newParent instanceof IlvSimpleActivity) {
				simpleNewParent = (IlvSimpleActivity)newParent;
				newParentAutoCalc = simpleNewParent.getAutoCalcTimeIntervalFromChildren();
				simpleNewParent.setAutoCalcTimeIntervalFromChildren(false);
			}
		}
		try{
			super.moveActivity(activity, newParent, newIndex);
		}finally{
			if (simpleOldParent != null)
				simpleOldParent.setAutoCalcTimeIntervalFromChildren(oldParentAutoCalc);
			if (simpleNewParent != null) 
				simpleNewParent.setAutoCalcTimeIntervalFromChildren(newParentAutoCalc);			
		}
	}
	
	/**
	 * Position in the sorted order; -1 for a top-level activity or for a parent with no cache
	 * entry.
	 */
	public int getParentActivityIndex(IlvActivity activity) {
		IlvGanttModel filteredModel = getFilteredModel();
		IlvActivity parent = filteredModel.getParentActivity(activity);
		if (parent == null) {
			return -1;
		}
		List children = getSortedChildren(parent);
		if (children == null) {
			return -1;
		}
		return children.indexOf(activity);
	}

	public IlvActivity getChildActivity(IlvActivity parent, int index) {
		List children = getSortedChildren(parent);
		// An out-of-range index logs the parent's name and returns null instead of throwing.
		if (children == null||children.size()==0||index>=children.size()){
			skdu.logDebugMessage("parent ="+parent.getName());
			return null;
			
		}
		return (IlvActivity)children.get(index);
	}

	/**
	 * Without a cache this is the native position, found in a freshly built list.
	 */
	public int getChildActivityIndex(IlvActivity parent, IlvActivity child) {
		List children = getSortedChildren(parent);
		return children.indexOf(child);
	}

	/**
	 * Overrides the listener factories so the sort-aware handlers below receive the underlying
	 * model's events.
	 */
	protected ActivityListener createActivityEventHandler() {
		return new ActivityHandler();
	}

	protected ActivityHierarchyListener createActivityHierarchyEventHandler() {
		return new ActivityHierarchyHandler();
	}

	protected class ActivityHandler extends IlvFilterGanttModel.ActivityEventHandler {
		/**
		 * Holds each activity's sorted index between its about-to-change and changed events; weak
		 * keys let activities that are dropped be collected.
		 */
		private WeakHashMap indexMap = new WeakHashMap();
		protected ActivityHandler() {
			super(SortGanttModel.this);
		}

		@Override
		public void activityChanged(ActivityEvent event) {
			if (event instanceof ActivityPropertyEvent) {
				ActivityPropertyEvent propertyEvent = (ActivityPropertyEvent)event;
				ActivityComparator comparator = getActivityComparator();
				if (comparator != null &&
						comparator.changesSortOrder(propertyEvent)) {
					IlvActivity activity = propertyEvent.getActivity();
					IlvActivity parent = getParentActivity(activity);
					// Before the change, the current sorted index is remembered; a top-level
					// activity has no index to track.
					if (propertyEvent.isAboutToChangeEvent()) {
						if (parent == null) {
							indexMap.remove(activity);
						} else {
							int index = getChildActivityIndex(parent, activity);
							indexMap.put(activity, Integer.valueOf(index));
						}
					} else if (parent != null) {
						// After the change, the parent's entry is re-sorted and a move fires only
						// if the position shifted, e.g. from 0 to 2 when a start date moves past
						// both siblings; the recorded index is then discarded.
						Integer oldIndex = (Integer)indexMap.get(activity);
						if (oldIndex != null) {
							updateCacheForParent(parent);
							int newIndex = getChildActivityIndex(parent, activity);
							if (newIndex != oldIndex.intValue())
								fireActivityMoved(activity, parent, oldIndex.intValue(), parent, newIndex);
							indexMap.remove(activity);
						}
					}
				}
			}
			// The original event is always forwarded, after any move event.
			super.activityChanged(event);
		}
	}

	protected class ActivityHierarchyHandler extends IlvFilterGanttModel.ActivityHierarchyEventHandler {
		protected ActivityHierarchyHandler() {
			super(SortGanttModel.this);
		}

		/**
		 * Rebuilds the parent's entry and one for each inserted child, so the new children can be
		 * asked for their own children; the forwarded event carries no indices.
		 */
		public void activitiesInserted(ActivitiesInsertedEvent event) {
			IlvActivity parent = (IlvActivity) event.getActivity();
			if (parent != null) updateCacheForParent(parent);
			List<IlvActivity> children = event.getChildren();
			for (IlvActivity aChildren : children) updateCacheForParent(aChildren);
			fireActivitiesInserted(parent, children);
		}

		public void activitiesRemoved(ActivitiesRemovedEvent event) {
			IlvActivity parent = (IlvActivity) event.getActivity();
			// Without a cache, the native indices carried by the event are already the positions
			// listeners see.
			if (activityChildrenCache == null) {
				fireActivitiesRemoved(parent, event.getChildren(), event.getChildIndices());
			} else if (parent == null) {
				// A top-level removal rebuilds the whole cache, and the event's own indices are
				// forwarded.
				initCache();
				fireActivitiesRemoved(parent, event.getChildren(), event.getChildIndices());
			} else {
				// Indices must be read from the sorted list before it is rebuilt, because after
				// the rebuild the removed children are gone from it.
				List prevSortedChildren = getSortedChildren(parent);
				List removedChildren = event.getChildren();
				int removedChildCount = removedChildren.size();
				int[] childIndices = new int[removedChildCount];
				for (int i = 0; i < removedChildCount; i++) {
					IlvActivity a = (IlvActivity)removedChildren.get(i);
					childIndices[i] = prevSortedChildren.indexOf(a);
				}
				updateCacheForParent(parent);
				updateCacheForRemovedParents();
				fireActivitiesRemoved(parent, removedChildren, childIndices);
			}
		}

		public void activityMoved(ActivityMovedEvent event) {
			IlvActivity oldParent = event.getOldParent();
			IlvActivity newParent = event.getNewParent();
			// With a comparator, a reorder within the same parent does not change the sorted
			// order, so nothing is forwarded.
			if (oldParent == newParent && activityChildrenCache != null) return;
			IlvActivity child = event.getActivity();
			// The old index must be taken before the old parent's cache entry is rebuilt; without
			// a cache it comes from the event.
			int oldIndex = (activityChildrenCache == null) ? event.getOldIndex()
					: getChildActivityIndex(oldParent, child);
			updateCacheForParent(oldParent);
			updateCacheForParent(newParent);
			int newIndex = getChildActivityIndex(newParent, child);
			fireActivityMoved(child, oldParent, oldIndex, newParent, newIndex);
		}		
	}
}
