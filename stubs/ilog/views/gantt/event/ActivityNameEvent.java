// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.event;


public class ActivityNameEvent extends ActivityPropertyEvent
{
    public ActivityNameEvent(ilog.views.gantt.IlvActivity activity, boolean aboutToChange)
    {
        super(activity, aboutToChange);
    }
}
