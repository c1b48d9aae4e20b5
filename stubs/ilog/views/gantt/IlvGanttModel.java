// Stand-in for outside code: the activity, resource, constraint and reservation model of a
// Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt;

import java.util.Iterator;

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
}
