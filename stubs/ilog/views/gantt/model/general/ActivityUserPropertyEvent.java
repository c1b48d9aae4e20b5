// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.model.general;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.event.ActivityPropertyEvent;

public class ActivityUserPropertyEvent extends ActivityPropertyEvent
{
    private final String property;

    public ActivityUserPropertyEvent(IlvActivity activity, String property, boolean aboutToChange)
    {
        super(activity, aboutToChange);
        this.property = property;
    }

    public String getPropertyName()
    {
        return property;
    }
}
