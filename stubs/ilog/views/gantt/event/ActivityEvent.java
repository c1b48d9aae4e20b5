// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.event;


public class ActivityEvent extends java.util.EventObject
{
    public ActivityEvent(Object source)
    {
        super(source);
    }

    public ilog.views.gantt.IlvActivity getActivity()
    {
        return (ilog.views.gantt.IlvActivity) getSource();
    }
}
