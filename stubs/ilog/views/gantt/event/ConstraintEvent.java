// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.event;


public class ConstraintEvent extends java.util.EventObject
{
    public ConstraintEvent(Object source)
    {
        super(source);
    }
}
