// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.event;


public class ResourceEvent extends java.util.EventObject
{
    public ResourceEvent(Object source)
    {
        super(source);
    }
}
