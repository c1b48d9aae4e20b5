// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvTimeInterval;

public class ActivityTimeIntervalEvent extends ActivityPropertyEvent
{
    private final IlvTimeInterval oldInterval;
    private final IlvTimeInterval newInterval;

    public ActivityTimeIntervalEvent(ilog.views.gantt.IlvActivity activity, IlvTimeInterval oldInterval, IlvTimeInterval newInterval, boolean aboutToChange)
    {
        super(activity, aboutToChange);
        this.oldInterval = oldInterval;
        this.newInterval = newInterval;
    }

    public IlvTimeInterval getOldTimeInterval()
    {
        return oldInterval;
    }

    public IlvTimeInterval getNewTimeInterval()
    {
        return newInterval;
    }
}
