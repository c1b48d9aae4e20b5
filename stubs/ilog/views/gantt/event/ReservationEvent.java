// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.event;


public class ReservationEvent extends java.util.EventObject
{
    public ReservationEvent(Object source)
    {
        super(source);
    }
}
