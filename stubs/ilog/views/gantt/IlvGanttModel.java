// Stand-in for outside code: the activity, resource, constraint and reservation model of a
// Gantt/chart rendering library that no package registry serves. The members past the tree's
// primitives are worked out from them; models that fire events override the listener members.
package ilog.views.gantt;

import ilog.views.gantt.event.ActivityEvent;
import ilog.views.gantt.event.ActivityHierarchyListener;
import ilog.views.gantt.event.ActivityListener;
import ilog.views.gantt.event.ConstraintEvent;
import ilog.views.gantt.event.ConstraintListener;
import ilog.views.gantt.event.GanttModelPropertyListener;
import ilog.views.gantt.event.ReservationEvent;
import ilog.views.gantt.event.ReservationListener;
import ilog.views.gantt.event.ResourceEvent;
import ilog.views.gantt.event.ResourceHierarchyListener;
import ilog.views.gantt.event.ResourceListener;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public interface IlvGanttModel
{
    IlvActivity getRootActivity();

    void setRootActivity(IlvActivity root);

    void addActivity(IlvActivity activity, IlvActivity parent);

    void removeActivity(IlvActivity activity);

    IlvActivity getParentActivity(IlvActivity activity);

    int getChildActivityCount(IlvActivity activity);

    IlvActivity getChildActivity(IlvActivity activity, int index);

    IlvResource getRootResource();

    void setRootResource(IlvResource root);

    void addResource(IlvResource resource, IlvResource parent);

    void removeResource(IlvResource resource);

    int getChildResourceCount(IlvResource resource);

    IlvResource getChildResource(IlvResource resource, int index);

    void addConstraint(IlvConstraint constraint);

    void removeConstraint(IlvConstraint constraint);

    Iterator constraintIterator();

    void addReservation(IlvReservation reservation);

    void removeReservation(IlvReservation reservation);

    Iterator reservationIterator();

    /**
     * The index is ignored in this stub, so the child lands wherever the two-argument add puts it;
     * the library's model inserts it at that position among the parent's children.
     */
    default void addActivity(IlvActivity activity, IlvActivity parent, int index)
    {
        addActivity(activity, parent);
    }

    default void removeActivity(IlvActivity parent, int index)
    {
        removeActivity(getChildActivity(parent, index));
    }

    /**
     * Because the three-argument add drops the index, a move here only reattaches the activity
     * under its new parent rather than placing it at the given position as the library does.
     */
    default void moveActivity(IlvActivity activity, IlvActivity parent, int index)
    {
        removeActivity(activity);
        addActivity(activity, parent, index);
    }

    /**
     * As with activities, the index is dropped here; the library inserts the resource at that
     * position under the parent.
     */
    default void addResource(IlvResource resource, IlvResource parent, int index)
    {
        addResource(resource, parent);
    }

    default void removeResource(IlvResource parent, int index)
    {
        removeResource(getChildResource(parent, index));
    }

    default void moveResource(IlvResource resource, IlvResource parent, int index)
    {
        removeResource(resource);
        addResource(resource, parent, index);
    }

    default int getChildActivityIndex(IlvActivity parent, IlvActivity child)
    {
        for (int i = 0; i < getChildActivityCount(parent); i++)
            if (getChildActivity(parent, i) == child)
                return i;
        return -1;
    }

    default int getParentActivityIndex(IlvActivity activity)
    {
        IlvActivity parent = getParentActivity(activity);
        return parent == null ? -1 : getChildActivityIndex(parent, activity);
    }

    default int getChildResourceIndex(IlvResource parent, IlvResource child)
    {
        for (int i = 0; i < getChildResourceCount(parent); i++)
            if (getChildResource(parent, i) == child)
                return i;
        return -1;
    }

    default IlvResource getParentResource(IlvResource resource)
    {
        Iterator i = resourcePreorderIterator(getRootResource());
        while (i.hasNext())
        {
            IlvResource r = (IlvResource) i.next();
            if (getChildResourceIndex(r, resource) >= 0)
                return r;
        }
        return null;
    }

    default int getParentResourceIndex(IlvResource resource)
    {
        IlvResource parent = getParentResource(resource);
        return parent == null ? -1 : getChildResourceIndex(parent, resource);
    }

    default IlvHierarchyNode getChild(IlvHierarchyNode parent, int index)
    {
        return parent instanceof IlvActivity ? (IlvHierarchyNode) getChildActivity((IlvActivity) parent, index) : getChildResource((IlvResource) parent, index);
    }

    default int getChildCount(IlvHierarchyNode parent)
    {
        return parent instanceof IlvActivity ? getChildActivityCount((IlvActivity) parent) : getChildResourceCount((IlvResource) parent);
    }

    default int getChildIndex(IlvHierarchyNode parent, IlvHierarchyNode node)
    {
        return parent instanceof IlvActivity ? getChildActivityIndex((IlvActivity) parent, (IlvActivity) node) : getChildResourceIndex((IlvResource) parent, (IlvResource) node);
    }

    default IlvHierarchyNode getParent(IlvHierarchyNode node)
    {
        return node instanceof IlvActivity ? (IlvHierarchyNode) getParentActivity((IlvActivity) node) : getParentResource((IlvResource) node);
    }

    default int getParentIndex(IlvHierarchyNode node)
    {
        return node instanceof IlvActivity ? getParentActivityIndex((IlvActivity) node) : getParentResourceIndex((IlvResource) node);
    }

    default Iterator childActivityIterator(IlvActivity parent)
    {
        List<IlvActivity> list = new ArrayList<IlvActivity>();
        for (int i = 0; i < getChildActivityCount(parent); i++)
            list.add(getChildActivity(parent, i));
        return list.iterator();
    }

    default Iterator childResourceIterator(IlvResource parent)
    {
        List<IlvResource> list = new ArrayList<IlvResource>();
        for (int i = 0; i < getChildResourceCount(parent); i++)
            list.add(getChildResource(parent, i));
        return list.iterator();
    }

    default Iterator activityPreorderIterator(IlvActivity root)
    {
        List<IlvActivity> list = new ArrayList<IlvActivity>();
        addActivities(root, list);
        return list.iterator();
    }

    private void addActivities(IlvActivity activity, List<IlvActivity> list)
    {
        if (activity == null)
            return;
        list.add(activity);
        for (int i = 0; i < getChildActivityCount(activity); i++)
            addActivities(getChildActivity(activity, i), list);
    }

    default Iterator resourcePreorderIterator(IlvResource root)
    {
        List<IlvResource> list = new ArrayList<IlvResource>();
        addResources(root, list);
        return list.iterator();
    }

    private void addResources(IlvResource resource, List<IlvResource> list)
    {
        if (resource == null)
            return;
        list.add(resource);
        for (int i = 0; i < getChildResourceCount(resource); i++)
            addResources(getChildResource(resource, i), list);
    }

    default boolean contains(IlvHierarchyNode node)
    {
        Iterator i = node instanceof IlvActivity ? activityPreorderIterator(getRootActivity()) : resourcePreorderIterator(getRootResource());
        while (i.hasNext())
            if (i.next() == node)
                return true;
        return false;
    }

    default boolean contains(IlvConstraint constraint)
    {
        return contains(constraintIterator(), constraint);
    }

    default boolean contains(IlvReservation reservation)
    {
        return contains(reservationIterator(), reservation);
    }

    private static boolean contains(Iterator i, Object o)
    {
        while (i.hasNext())
            if (i.next() == o)
                return true;
        return false;
    }

    default Iterator constraintIteratorFromActivity(IlvActivity activity)
    {
        List<IlvConstraint> list = new ArrayList<IlvConstraint>();
        for (Iterator i = constraintIterator(); i.hasNext();)
        {
            IlvConstraint c = (IlvConstraint) i.next();
            if (c.getFromActivity() == activity)
                list.add(c);
        }
        return list.iterator();
    }

    default Iterator constraintIteratorToActivity(IlvActivity activity)
    {
        List<IlvConstraint> list = new ArrayList<IlvConstraint>();
        for (Iterator i = constraintIterator(); i.hasNext();)
        {
            IlvConstraint c = (IlvConstraint) i.next();
            if (c.getToActivity() == activity)
                list.add(c);
        }
        return list.iterator();
    }

    default Iterator reservationIterator(IlvActivity activity)
    {
        List<IlvReservation> list = new ArrayList<IlvReservation>();
        for (Iterator i = reservationIterator(); i.hasNext();)
        {
            IlvReservation r = (IlvReservation) i.next();
            if (r.getActivity() == activity)
                list.add(r);
        }
        return list.iterator();
    }

    default Iterator reservationIterator(IlvResource resource)
    {
        return reservationIterator(resource, null);
    }

    /** The reservations of the resource whose activity overlaps the interval (any, if null). */
    default Iterator reservationIterator(IlvResource resource, IlvTimeInterval interval)
    {
        List<IlvReservation> list = new ArrayList<IlvReservation>();
        for (Iterator i = reservationIterator(); i.hasNext();)
        {
            IlvReservation r = (IlvReservation) i.next();
            if (r.getResource() != resource)
                continue;
            IlvActivity a = r.getActivity();
            if (interval == null || (a.getStartTime().before(interval.getEnd()) && a.getEndTime().after(interval.getStart())))
                list.add(r);
        }
        return list.iterator();
    }

    /**
     * A model that does not override these always reports false and forgets any setAdjusting call,
     * whereas the library's models keep the flag so listeners can batch a run of changes.
     */
    default boolean isAdjusting()
    {
        return false;
    }

    default void setAdjusting(boolean adjusting)
    {
    }

    /**
     * Unless overridden, each add and remove of a listener here does nothing and each fire call
     * below reaches no one, while in the library every model must register listeners and deliver
     * its events.
     */
    default void addActivityListener(ActivityListener listener)
    {
    }

    default void removeActivityListener(ActivityListener listener)
    {
    }

    default void addActivityHierarchyListener(ActivityHierarchyListener listener)
    {
    }

    default void removeActivityHierarchyListener(ActivityHierarchyListener listener)
    {
    }

    default void addResourceListener(ResourceListener listener)
    {
    }

    default void removeResourceListener(ResourceListener listener)
    {
    }

    default void addResourceHierarchyListener(ResourceHierarchyListener listener)
    {
    }

    default void removeResourceHierarchyListener(ResourceHierarchyListener listener)
    {
    }

    default void addConstraintListener(ConstraintListener listener)
    {
    }

    default void removeConstraintListener(ConstraintListener listener)
    {
    }

    default void addReservationListener(ReservationListener listener)
    {
    }

    default void removeReservationListener(ReservationListener listener)
    {
    }

    default void addGanttModelPropertyListener(GanttModelPropertyListener listener)
    {
    }

    default void removeGanttModelPropertyListener(GanttModelPropertyListener listener)
    {
    }

    default void fireActivityEvent(ActivityEvent event)
    {
    }

    default void fireConstraintEvent(ConstraintEvent event)
    {
    }

    default void fireReservationEvent(ReservationEvent event)
    {
    }

    default void fireResourceEvent(ResourceEvent event)
    {
    }
}
