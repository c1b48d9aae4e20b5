// Stand-in for outside code: the in-memory Gantt model of a Swing Gantt/chart rendering library
// that no package registry serves. It keeps the activity and resource trees, the constraints and
// reservations, and tells its listeners of each change: of activities, and of constraints added or
// removed.
package ilog.views.gantt.model;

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

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class IlvDefaultGanttModel implements IlvGanttModel, Serializable
{
    private static final long serialVersionUID = 1L;

    private IlvActivity rootActivity;
    private IlvResource rootResource;
    private final Map<IlvActivity, List<IlvActivity>> activityChildren = new HashMap<IlvActivity, List<IlvActivity>>();
    private final Map<IlvActivity, IlvActivity> activityParents = new HashMap<IlvActivity, IlvActivity>();
    private final Map<IlvResource, List<IlvResource>> resourceChildren = new HashMap<IlvResource, List<IlvResource>>();
    private final Map<IlvResource, IlvResource> resourceParents = new HashMap<IlvResource, IlvResource>();
    private final List<IlvConstraint> constraints = new ArrayList<IlvConstraint>();
    private final List<IlvReservation> reservations = new ArrayList<IlvReservation>();
    private transient List<ActivityListener> activityListeners = new ArrayList<ActivityListener>();
    private transient List<ActivityHierarchyListener> hierarchyListeners = new ArrayList<ActivityHierarchyListener>();
    private transient List<ConstraintListener> constraintListeners = new ArrayList<ConstraintListener>();
    private boolean adjusting;

    public IlvActivity getRootActivity()
    {
        return rootActivity;
    }

    public void setRootActivity(IlvActivity root)
    {
        activityChildren.clear();
        activityParents.clear();
        rootActivity = root;
    }

    public void addActivity(IlvActivity activity, IlvActivity parent)
    {
        addActivity(activity, parent, -1);
    }

    public void addActivity(IlvActivity activity, IlvActivity parent, int index)
    {
        List<IlvActivity> children = activityChildren.get(parent);
        if (children == null)
        {
            children = new ArrayList<IlvActivity>();
            activityChildren.put(parent, children);
        }
        children.add(index < 0 || index > children.size() ? children.size() : index, activity);
        activityParents.put(activity, parent);
        for (ActivityHierarchyListener l : new ArrayList<ActivityHierarchyListener>(hierarchyListeners))
            l.activitiesInserted(new ActivitiesInsertedEvent(this, parent, Collections.singletonList(activity)));
    }

    public void removeActivity(IlvActivity activity)
    {
        IlvActivity parent = activityParents.get(activity);
        if (parent == null)
            return;
        int index = getChildActivityIndex(parent, activity);
        List<IlvActivity> below = new ArrayList<IlvActivity>(children(activity));
        for (IlvActivity child : below)
            removeActivity(child);
        activityChildren.remove(activity);
        activityParents.remove(activity);
        activityChildren.get(parent).remove(activity);
        constraints.removeIf(c -> c.getFromActivity() == activity || c.getToActivity() == activity);
        reservations.removeIf(r -> r.getActivity() == activity);
        for (ActivityHierarchyListener l : new ArrayList<ActivityHierarchyListener>(hierarchyListeners))
            l.activitiesRemoved(new ActivitiesRemovedEvent(this, parent, Collections.singletonList(activity), new int[] { index }));
    }

    public void moveActivity(IlvActivity activity, IlvActivity parent, int index)
    {
        IlvActivity oldParent = activityParents.get(activity);
        int oldIndex = activityChildren.get(oldParent).indexOf(activity);
        activityChildren.get(oldParent).remove(activity);
        List<IlvActivity> children = activityChildren.get(parent);
        if (children == null)
        {
            children = new ArrayList<IlvActivity>();
            activityChildren.put(parent, children);
        }
        children.add(index < 0 || index > children.size() ? children.size() : index, activity);
        activityParents.put(activity, parent);
        for (ActivityHierarchyListener l : new ArrayList<ActivityHierarchyListener>(hierarchyListeners))
            l.activityMoved(new ActivityMovedEvent(this, activity, oldParent, oldIndex, parent));
    }

    private List<IlvActivity> children(IlvActivity activity)
    {
        List<IlvActivity> children = activityChildren.get(activity);
        return children == null ? Collections.<IlvActivity>emptyList() : children;
    }

    public IlvActivity getParentActivity(IlvActivity activity)
    {
        return activityParents.get(activity);
    }

    public int getChildActivityCount(IlvActivity activity)
    {
        return children(activity).size();
    }

    public IlvActivity getChildActivity(IlvActivity activity, int index)
    {
        return children(activity).get(index);
    }

    public int getChildActivityIndex(IlvActivity parent, IlvActivity child)
    {
        return children(parent).indexOf(child);
    }

    public IlvResource getRootResource()
    {
        return rootResource;
    }

    public void setRootResource(IlvResource root)
    {
        resourceChildren.clear();
        resourceParents.clear();
        rootResource = root;
    }

    public void addResource(IlvResource resource, IlvResource parent)
    {
        addResource(resource, parent, -1);
    }

    /**
     * Adding or removing a resource tells no listener in this stub, while the library's model
     * sends resource events for both.
     */
    public void addResource(IlvResource resource, IlvResource parent, int index)
    {
        List<IlvResource> children = resourceChildren.get(parent);
        if (children == null)
        {
            children = new ArrayList<IlvResource>();
            resourceChildren.put(parent, children);
        }
        children.add(index < 0 || index > children.size() ? children.size() : index, resource);
        resourceParents.put(resource, parent);
    }

    public void removeResource(IlvResource resource)
    {
        List<IlvResource> below = resourceChildren.get(resource);
        if (below != null)
            for (IlvResource child : new ArrayList<IlvResource>(below))
                removeResource(child);
        IlvResource parent = resourceParents.remove(resource);
        if (parent != null)
            resourceChildren.get(parent).remove(resource);
        resourceChildren.remove(resource);
        reservations.removeIf(r -> r.getResource() == resource);
    }

    public IlvResource getParentResource(IlvResource resource)
    {
        return resourceParents.get(resource);
    }

    public int getChildResourceCount(IlvResource resource)
    {
        List<IlvResource> children = resourceChildren.get(resource);
        return children == null ? 0 : children.size();
    }

    public IlvResource getChildResource(IlvResource resource, int index)
    {
        return resourceChildren.get(resource).get(index);
    }

    public void addConstraint(IlvConstraint constraint)
    {
        constraints.add(constraint);
        fireConstraintEvent(new ConstraintEvent(constraint));
    }

    public void removeConstraint(IlvConstraint constraint)
    {
        if (constraints.remove(constraint))
            fireConstraintEvent(new ConstraintEvent(constraint));
    }

    public Iterator constraintIterator()
    {
        return new ArrayList<IlvConstraint>(constraints).iterator();
    }

    /**
     * Adding or removing a reservation tells no listener in this stub, while the library's model
     * sends reservation events for both.
     */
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

    public boolean isAdjusting()
    {
        return adjusting;
    }

    public void setAdjusting(boolean adjusting)
    {
        this.adjusting = adjusting;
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

    /** Listeners are not sent with the model: a model read from a stream starts without any. */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        activityListeners = new ArrayList<ActivityListener>();
        hierarchyListeners = new ArrayList<ActivityHierarchyListener>();
        constraintListeners = new ArrayList<ConstraintListener>();
    }

    public void fireActivityEvent(ActivityEvent event)
    {
        for (ActivityListener l : new ArrayList<ActivityListener>(activityListeners))
            l.activityChanged(event);
    }

    public void addConstraintListener(ConstraintListener listener)
    {
        constraintListeners.add(listener);
    }

    public void removeConstraintListener(ConstraintListener listener)
    {
        constraintListeners.remove(listener);
    }

    public void fireConstraintEvent(ConstraintEvent event)
    {
        for (ConstraintListener l : new ArrayList<ConstraintListener>(constraintListeners))
            l.constraintChanged(event);
    }
}
