/*
 * Adapts an IlvDefaultGanttModel to the IlvGanttModel interface by forwarding every method, with
 * its arguments and result unchanged, to the single wrapped model. The wrapper holds no state of
 * its own beyond that reference. Activities, resources, constraints, reservations, listeners and
 * the adjusting flag all live in the wrapped model. Changes made through the wrapper and changes
 * made directly on the wrapped model are therefore seen by both.
 */
package com.ibm.tivoli.maximo.skd.applet.model;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraint;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvTimeInterval;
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
import ilog.views.gantt.model.IlvDefaultGanttModel;

import java.io.Serializable;
import java.util.Iterator;

/** 
 * Class SKDViewerGanttModelWrapper
 * This is a wrapper class created for IlvDefaultGanttModel
 * that delegates every call to the wrapped model
 */
 public class SKDViewerGanttModelWrapper implements IlvGanttModel , Serializable {

	//Actual Gantt Model
	private IlvDefaultGanttModel ganttModel = null;
	
	
	/**
	 *Constructor for SKDViewerGanttModelWrapper
	 * @param model IlvDefaultGanttModel
	 */
	public SKDViewerGanttModelWrapper(IlvDefaultGanttModel model){
		// Keeps the caller's model reference rather than a copy. The argument is not checked, and
		// every method dereferences it, so a null model fails with NullPointerException on the
		// first call.
		ganttModel = model;
	}

	/**
	 * Returns the wrapped model's own iterator, so its traversal and any limits on changing the
	 * model while iterating are those of IlvDefaultGanttModel.
	 */
	public java.util.Iterator activityPreorderIterator(IlvActivity rootActivity) {
		return ganttModel.activityPreorderIterator(rootActivity);
	}

	/**
	 * Neither add overload validates its arguments; a bad parent or an out-of-range index is
	 * handled, or rejected, by the wrapped model.
	 */
	public void addActivity(IlvActivity activity, IlvActivity parent) {
		ganttModel.addActivity(activity, parent);
	}

	public void addActivity(IlvActivity activity, IlvActivity parent, int index) {
		ganttModel.addActivity(activity, parent, index);
	}

	/**
	 * Listeners are registered on the wrapped model, not on this wrapper, so they can be removed
	 * either here or on the wrapped model directly.
	 */
	public void addActivityHierarchyListener(ActivityHierarchyListener activityHierarchydRenderListener) {
		ganttModel.addActivityHierarchyListener(activityHierarchydRenderListener);
	}

	public void addActivityListener(ActivityListener activityRenderListener) {
		ganttModel.addActivityListener(activityRenderListener);
	}

	/**
	 * Constraint and reservation mutators forward directly; any link checks between the referenced
	 * activities or resources happen in the wrapped model.
	 */
	public void addConstraint(IlvConstraint constraint) {
		ganttModel.addConstraint(constraint);
	}

	public void addConstraintListener(ConstraintListener constraintRenderListener) {
		ganttModel.addConstraintListener(constraintRenderListener);
	}

	public void addGanttModelPropertyListener(GanttModelPropertyListener modelPropertyListener) {
		ganttModel.addGanttModelPropertyListener(modelPropertyListener);
	}

	public void addReservation(IlvReservation reservation) {
		ganttModel.addReservation(reservation);
	}

	public void addReservationListener(ReservationListener reservationListener) {
		ganttModel.addReservationListener(reservationListener);
	}

	/**
	 * The resource mutators follow the same pattern as the activity ones, including the position
	 * variant for choosing a slot among the parent's children.
	 */
	public void addResource(IlvResource resource, IlvResource parent) {
		ganttModel.addResource(resource, parent);
	}

	public void addResource(IlvResource resource, IlvResource parent, int position) {
	   	ganttModel.addResource(resource,parent,position);
	}

	public void addResourceHierarchyListener(ResourceHierarchyListener resourceHierarchydRenderListener) {
		ganttModel.addResourceHierarchyListener(resourceHierarchydRenderListener);
	}
	
	public void addResourceListener(ResourceListener resourceListener) {
			ganttModel.addResourceListener(resourceListener);
	}

	public java.util.Iterator childActivityIterator(IlvActivity parentActivity) {
		return ganttModel.childActivityIterator(parentActivity);
	}

	public java.util.Iterator childResourceIterator(IlvResource parent) {
		  return ganttModel.childResourceIterator(parent);
	}

	/**
	 * Returns all constraints, while the two variants below return only those leaving or entering
	 * the given activity, as answered by the wrapped model.
	 */
	public java.util.Iterator constraintIterator() {
		return ganttModel.constraintIterator();
	}

	public java.util.Iterator constraintIteratorFromActivity(IlvActivity activity) {
		return ganttModel.constraintIteratorFromActivity(activity);
	}

	public java.util.Iterator constraintIteratorToActivity(IlvActivity activity) {
		return ganttModel.constraintIteratorToActivity(activity);
	}

	/**
	 * The three contains overloads are chosen at compile time by the argument's static type; each
	 * forwards to the matching overload.
	 */
	public boolean contains(IlvHierarchyNode node) {
		return ganttModel.contains(node);
	}

	public boolean contains(IlvConstraint constraint) {
		return ganttModel.contains(constraint);
	}

	public boolean contains(IlvReservation reservation) {
        return ganttModel.contains(reservation);
	}

	/**
	 * The fire methods only hand the event to the wrapped model, which notifies the listeners
	 * registered with it; the wrapper adds no dispatch of its own.
	 */
	public void fireActivityEvent(ActivityEvent event) {
		ganttModel.fireActivityEvent(event);
	}

	public void fireConstraintEvent(ConstraintEvent event) {
		ganttModel.fireConstraintEvent(event);
	}

	public void fireReservationEvent(ReservationEvent event) {
		ganttModel.fireReservationEvent(event);
	}

	public void fireResourceEvent(ResourceEvent event) {
		ganttModel.fireResourceEvent(event);
	}

	/**
	 * The generic node accessors and the typed activity and resource accessors below are all
	 * answered by the wrapped model, so they agree with each other.
	 */
	public IlvHierarchyNode getChild(IlvHierarchyNode parent, int index) {
	    return ganttModel.getChild(parent, index);
		
	}

	public IlvActivity getChildActivity(IlvActivity parent, int index) {
	   return ganttModel.getChildActivity(parent, index);
	}

	public int getChildActivityCount(IlvActivity parent) {
	    return ganttModel.getChildActivityCount(parent);
	}

	public int getChildActivityIndex(IlvActivity parent, IlvActivity activity) {
		return ganttModel.getChildActivityIndex(parent, activity);
	}

	public int getChildCount(IlvHierarchyNode parent) {
	    return ganttModel.getChildCount(parent);
	}

	public int getChildIndex(IlvHierarchyNode parent, IlvHierarchyNode node) {
	     return ganttModel.getChildIndex(parent, node);
	}

	public IlvResource getChildResource(IlvResource parent, int index) {
	    return ganttModel.getChildResource(parent, index);
	}

	public int getChildResourceCount(IlvResource parent) {
	    return ganttModel.getChildResourceCount(parent);
	}

	public int getChildResourceIndex(IlvResource parent, IlvResource resource) {
	    return ganttModel.getChildResourceIndex(parent, resource);
	}

	/**
	 * Parent lookups forward unchanged; root and unknown nodes get whatever result the wrapped
	 * model gives.
	 */
	public IlvHierarchyNode getParent(IlvHierarchyNode node) {
        return ganttModel.getParent(node);
	}

	public IlvActivity getParentActivity(IlvActivity activity) {
	    return ganttModel.getParentActivity(activity);
	}

	public int getParentActivityIndex(IlvActivity activity) {
	    return ganttModel.getParentActivityIndex(activity);
	}

	public int getParentIndex(IlvHierarchyNode node) {
		return ganttModel.getParentIndex(node);
	}

	public IlvResource getParentResource(IlvResource resource) {
		return ganttModel.getParentResource(resource);
	}

	public int getParentResourceIndex(IlvResource resource) {
		return ganttModel.getParentResourceIndex(resource);
	}

	/**
	 * The roots are read from the wrapped model on each call and are not cached, so a later
	 * setRootActivity or setRootResource is seen at once.
	 */
	public IlvActivity getRootActivity() {
		return ganttModel.getRootActivity();
	}

	public IlvResource getRootResource() {
		return ganttModel.getRootResource();
	}

	/**
	 * The adjusting flag is stored in the wrapped model, so it matches what setAdjusting last set
	 * through either reference.
	 */
	public boolean isAdjusting() {
		return ganttModel.isAdjusting();
	}

	/**
	 * Moves forward parent and index as given; index rules are the wrapped model's.
	 */
	public void moveActivity(IlvActivity activity, IlvActivity parentActivity, int index) {
		ganttModel.moveActivity(activity, parentActivity, index);
	}

	public void moveResource(IlvResource resource, IlvResource parentResource, int index) {
		ganttModel.moveResource(resource, parentResource, index);
	}

	/**
	 * Removal has an overload taking an index, forwarded unchanged; what that index means is
	 * defined by the wrapped model.
	 */
	public void removeActivity(IlvActivity activity) {
		ganttModel.removeActivity(activity);
	}

	public void removeActivity(IlvActivity activity, int index) {
		ganttModel.removeActivity(activity, index);
	}

	/**
	 * The listener must be the same instance that was added, because the wrapped model holds the
	 * registration.
	 */
	public void removeActivityHierarchyListener(ActivityHierarchyListener activityHierarchydRenderListener) {
		ganttModel.removeActivityHierarchyListener(activityHierarchydRenderListener);
	}

	public void removeActivityListener(ActivityListener activityRenderListener) {
		ganttModel.removeActivityListener(activityRenderListener);
	}

	public void removeConstraint(IlvConstraint constraint) {
		ganttModel.removeConstraint(constraint);
	}

	public void removeConstraintListener(ConstraintListener constraintRenderListener) {
		ganttModel.removeConstraintListener(constraintRenderListener);
	}

	public void removeGanttModelPropertyListener(GanttModelPropertyListener modelPropertyListener) {
		ganttModel.removeGanttModelPropertyListener(modelPropertyListener);
	}

	public void removeReservation(IlvReservation reservation) {
		ganttModel.removeReservation(reservation);
	}

	public void removeReservationListener(ReservationListener reservationListener) {
		ganttModel.removeReservationListener(reservationListener);
	}

	public void removeResource(IlvResource resource) {
		ganttModel.removeResource(resource);
	}

	public void removeResource(IlvResource resource, int index) {
		ganttModel.removeResource(resource, index);
	}

	public void removeResourceHierarchyListener(ResourceHierarchyListener resourceHierarchydRenderListener) {
		ganttModel.removeResourceHierarchyListener(resourceHierarchydRenderListener);
	}

	public void removeResourceListener(ResourceListener resourceListener) {
		ganttModel.removeResourceListener(resourceListener);
	}

	/**
	 * The four reservation iterators choose the overload by argument: all reservations, by
	 * activity, by resource, or by resource within a time interval.
	 */
	public java.util.Iterator reservationIterator()  {
		return ganttModel.reservationIterator();
	}


	public java.util.Iterator reservationIterator(IlvActivity activity) {
		return ganttModel.reservationIterator(activity);
	}


	public java.util.Iterator reservationIterator(IlvResource resource) {
		return ganttModel.reservationIterator(resource);
	}


	public  java.util.Iterator  reservationIterator(IlvResource resource, IlvTimeInterval interval)  {
	    return ganttModel.reservationIterator(resource, interval);
	}

	public java.util.Iterator resourcePreorderIterator(IlvResource rootResource)  {
		return ganttModel.resourcePreorderIterator(rootResource);
	}

	/**
	 * Sets the flag on the shared wrapped model, so every holder of that model sees the change.
	 */
	public void setAdjusting(boolean isAdjusting) {
		ganttModel.setAdjusting(isAdjusting);
	}

	/**
	 * Replacing a root changes the wrapped model itself, so the change shows through every other
	 * reference to it.
	 */
	public void setRootActivity(IlvActivity newRootActivity) {
		ganttModel.setRootActivity(newRootActivity);
	}

	public void setRootResource(IlvResource newRootResource) {
		ganttModel.setRootResource(newRootResource);		
	}

	
}
