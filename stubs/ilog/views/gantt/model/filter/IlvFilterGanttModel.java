// Stand-in for outside code: a Gantt model that shows another model through filters, of a Swing
// Gantt/chart rendering library that no package registry serves. An activity shows when it passes
// the activity filter or one of its descendants does; the root always shows.
package ilog.views.gantt.model.filter;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.event.ActivitiesInsertedEvent;
import ilog.views.gantt.event.ActivitiesRemovedEvent;
import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ActivityMovedEvent;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.event.ConstraintListener;
import ilog.views.util.filter.IlvFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.event.ChangeListener;

public abstract class IlvFilterGanttModel implements IlvGanttModel
{
    private IlvGanttModel filteredModel;
    private IlvFilter<IlvActivity> activityFilter;
    private IlvFilter<IlvResource> resourceFilter;
    private ActivityListener activityHandler;
    private ActivityHierarchyListener hierarchyHandler;
    private final List<ActivityListener> activityListeners = new ArrayList<ActivityListener>();
    private final List<ActivityHierarchyListener> hierarchyListeners = new ArrayList<ActivityHierarchyListener>();
    private final ChangeListener filterListener = e -> fireActivitiesInserted(getRootActivity(), Collections.<IlvActivity>emptyList());

    protected IlvFilterGanttModel(IlvGanttModel filteredModel)
    {
        setFilteredModel(filteredModel);
    }

    public IlvGanttModel getFilteredModel()
    {
        return filteredModel;
    }

    public void setFilteredModel(IlvGanttModel model)
    {
        if (filteredModel != null)
        {
            filteredModel.removeActivityListener(activityHandler);
            filteredModel.removeActivityHierarchyListener(hierarchyHandler);
        }
        filteredModel = model;
        if (model != null)
        {
            if (activityHandler == null)
            {
                activityHandler = createActivityEventHandler();
                hierarchyHandler = createActivityHierarchyEventHandler();
            }
            model.addActivityListener(activityHandler);
            model.addActivityHierarchyListener(hierarchyHandler);
        }
    }

    protected ActivityListener createActivityEventHandler()
    {
        return new ActivityEventHandler(this);
    }

    protected ActivityHierarchyListener createActivityHierarchyEventHandler()
    {
        return new ActivityHierarchyEventHandler(this);
    }

    public IlvFilter<IlvActivity> getActivityFilter()
    {
        return activityFilter;
    }

    public void setActivityFilter(IlvFilter<IlvActivity> filter)
    {
        if (activityFilter != null)
            activityFilter.removeChangeListener(filterListener);
        activityFilter = filter;
        if (filter != null)
            filter.addChangeListener(filterListener);
    }

    public IlvFilter<IlvResource> getResourceFilter()
    {
        return resourceFilter;
    }

    public void setResourceFilter(IlvFilter<IlvResource> filter)
    {
        resourceFilter = filter;
    }

    protected boolean isVisible(IlvActivity activity)
    {
        if (activityFilter == null || activity == filteredModel.getRootActivity() || activityFilter.evaluate(activity))
            return true;
        for (int i = 0; i < filteredModel.getChildActivityCount(activity); i++)
            if (isVisible(filteredModel.getChildActivity(activity, i)))
                return true;
        return false;
    }

    private List<IlvActivity> visibleChildren(IlvActivity parent)
    {
        List<IlvActivity> list = new ArrayList<IlvActivity>();
        if (filteredModel == null || parent == null)
            return list;
        for (int i = 0; i < filteredModel.getChildActivityCount(parent); i++)
        {
            IlvActivity child = filteredModel.getChildActivity(parent, i);
            if (isVisible(child))
                list.add(child);
        }
        return list;
    }

    public IlvActivity getRootActivity()
    {
        return filteredModel == null ? null : filteredModel.getRootActivity();
    }

    public void setRootActivity(IlvActivity root)
    {
        filteredModel.setRootActivity(root);
    }

    public void addActivity(IlvActivity activity, IlvActivity parent)
    {
        filteredModel.addActivity(activity, parent);
    }

    public void addActivity(IlvActivity activity, IlvActivity parent, int index)
    {
        filteredModel.addActivity(activity, parent, index);
    }

    public void removeActivity(IlvActivity activity)
    {
        filteredModel.removeActivity(activity);
    }

    public void removeActivity(IlvActivity parent, int index)
    {
        filteredModel.removeActivity(getChildActivity(parent, index));
    }

    public void moveActivity(IlvActivity activity, IlvActivity parent, int index)
    {
        filteredModel.moveActivity(activity, parent, index);
    }

    public IlvActivity getParentActivity(IlvActivity activity)
    {
        return filteredModel.getParentActivity(activity);
    }

    public int getChildActivityCount(IlvActivity activity)
    {
        return visibleChildren(activity).size();
    }

    public IlvActivity getChildActivity(IlvActivity activity, int index)
    {
        return visibleChildren(activity).get(index);
    }

    public int getChildActivityIndex(IlvActivity parent, IlvActivity child)
    {
        return visibleChildren(parent).indexOf(child);
    }

    public boolean contains(ilog.views.gantt.IlvHierarchyNode node)
    {
        if (!filteredModel.contains(node))
            return false;
        return !(node instanceof IlvActivity) || isVisible((IlvActivity) node);
    }

    public IlvResource getRootResource()
    {
        return filteredModel.getRootResource();
    }

    public void setRootResource(IlvResource root)
    {
        filteredModel.setRootResource(root);
    }

    public void addResource(IlvResource resource, IlvResource parent)
    {
        filteredModel.addResource(resource, parent);
    }

    public void removeResource(IlvResource resource)
    {
        filteredModel.removeResource(resource);
    }

    public IlvResource getParentResource(IlvResource resource)
    {
        return filteredModel.getParentResource(resource);
    }

    private List<IlvResource> visibleResources(IlvResource parent)
    {
        List<IlvResource> list = new ArrayList<IlvResource>();
        for (int i = 0; i < filteredModel.getChildResourceCount(parent); i++)
        {
            IlvResource child = filteredModel.getChildResource(parent, i);
            if (resourceFilter == null || resourceFilter.evaluate(child))
                list.add(child);
        }
        return list;
    }

    public int getChildResourceCount(IlvResource resource)
    {
        return visibleResources(resource).size();
    }

    public IlvResource getChildResource(IlvResource resource, int index)
    {
        return visibleResources(resource).get(index);
    }

    public void addConstraint(IlvConstraint constraint)
    {
        filteredModel.addConstraint(constraint);
    }

    public void removeConstraint(IlvConstraint constraint)
    {
        filteredModel.removeConstraint(constraint);
    }

    /** The constraints between activities that show. */
    public Iterator constraintIterator()
    {
        List<IlvConstraint> list = new ArrayList<IlvConstraint>();
        for (Iterator i = filteredModel.constraintIterator(); i.hasNext();)
        {
            IlvConstraint c = (IlvConstraint) i.next();
            if (isVisible(c.getFromActivity()) && isVisible(c.getToActivity()))
                list.add(c);
        }
        return list.iterator();
    }

    public void addReservation(IlvReservation reservation)
    {
        filteredModel.addReservation(reservation);
    }

    public void removeReservation(IlvReservation reservation)
    {
        filteredModel.removeReservation(reservation);
    }

    public Iterator reservationIterator()
    {
        return filteredModel.reservationIterator();
    }

    public void addActivityListener(ActivityListener listener)
    {
        activityListeners.add(listener);
    }

    public void removeActivityListener(ActivityListener listener)
    {
        activityListeners.remove(listener);
    }

    public void addActivityHierarchyListener(ActivityHierarchyListener listener)
    {
        hierarchyListeners.add(listener);
    }

    public void removeActivityHierarchyListener(ActivityHierarchyListener listener)
    {
        hierarchyListeners.remove(listener);
    }

    /** Constraint listeners and events are those of the wrapped model. */
    public void addConstraintListener(ConstraintListener listener)
    {
        filteredModel.addConstraintListener(listener);
    }

    public void removeConstraintListener(ConstraintListener listener)
    {
        filteredModel.removeConstraintListener(listener);
    }

    public void fireConstraintEvent(ConstraintEvent event)
    {
        filteredModel.fireConstraintEvent(event);
    }

    /** An activity event goes to the wrapped model, which passes it back through the handler. */
    public void fireActivityEvent(ActivityEvent event)
    {
        if (filteredModel != null)
            filteredModel.fireActivityEvent(event);
    }

    protected void fireActivityChanged(ActivityEvent event)
    {
        for (ActivityListener l : new ArrayList<ActivityListener>(activityListeners))
            l.activityChanged(event);
    }

    protected void fireActivitiesInserted(IlvActivity parent, List<IlvActivity> children)
    {
        for (ActivityHierarchyListener l : new ArrayList<ActivityHierarchyListener>(hierarchyListeners))
            l.activitiesInserted(new ActivitiesInsertedEvent(this, parent, children));
    }

    protected void fireActivitiesRemoved(IlvActivity parent, List children, int[] indices)
    {
        for (ActivityHierarchyListener l : new ArrayList<ActivityHierarchyListener>(hierarchyListeners))
            l.activitiesRemoved(new ActivitiesRemovedEvent(this, parent, children, indices));
    }

    protected void fireActivityMoved(IlvActivity activity, IlvActivity oldParent, int oldIndex, IlvActivity newParent, int newIndex)
    {
        for (ActivityHierarchyListener l : new ArrayList<ActivityHierarchyListener>(hierarchyListeners))
            l.activityMoved(new ActivityMovedEvent(this, activity, oldParent, oldIndex, newParent));
    }

    /** Passes the wrapped model's activity events on to this model's listeners. */
    public static class ActivityEventHandler implements ActivityListener
    {
        private final IlvFilterGanttModel model;

        public ActivityEventHandler(IlvFilterGanttModel model)
        {
            this.model = model;
        }

        public void activityChanged(ActivityEvent event)
        {
            model.fireActivityChanged(event);
        }
    }

    /** Passes the wrapped model's hierarchy events on to this model's listeners. */
    public static class ActivityHierarchyEventHandler implements ActivityHierarchyListener
    {
        private final IlvFilterGanttModel model;

        public ActivityHierarchyEventHandler(IlvFilterGanttModel model)
        {
            this.model = model;
        }

        public void activitiesInserted(ActivitiesInsertedEvent event)
        {
            model.fireActivitiesInserted(event.getActivity(), event.getChildren());
        }

        public void activitiesRemoved(ActivitiesRemovedEvent event)
        {
            model.fireActivitiesRemoved(event.getActivity(), event.getChildren(), event.getChildIndices());
        }

        public void activityMoved(ActivityMovedEvent event)
        {
            model.fireActivityMoved(event.getActivity(), event.getOldParent(), -1, event.getNewParent(), -1);
        }
    }
}
