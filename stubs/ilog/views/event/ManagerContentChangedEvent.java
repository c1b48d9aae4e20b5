// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.event;

public class ManagerContentChangedEvent extends java.util.EventObject
{
    public ManagerContentChangedEvent(Object source)
    {
        super(source);
    }
}
