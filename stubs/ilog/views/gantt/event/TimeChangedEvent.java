// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.event;


public class TimeChangedEvent extends java.util.EventObject
{
    public TimeChangedEvent(Object source)
    {
        super(source);
    }
}
