// Stand-in for outside code: a reservation of a resource by an activity in a Gantt/chart
// rendering library that no package registry serves.
package ilog.views.gantt;

public interface IlvReservation
{
    IlvActivity getActivity();

    IlvResource getResource();
}
