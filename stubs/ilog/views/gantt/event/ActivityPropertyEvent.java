// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.event;


public class ActivityPropertyEvent extends ActivityEvent
{
    private final boolean aboutToChange;

    public ActivityPropertyEvent(ilog.views.gantt.IlvActivity activity, boolean aboutToChange)
    {
        super(activity);
        this.aboutToChange = aboutToChange;
    }

    public boolean isAboutToChangeEvent()
    {
        return aboutToChange;
    }
}
