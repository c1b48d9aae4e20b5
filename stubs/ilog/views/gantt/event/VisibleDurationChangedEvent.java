// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvDuration;

public class VisibleDurationChangedEvent extends TimeChangedEvent
{
    private final IlvDuration duration;

    public VisibleDurationChangedEvent(Object source, IlvDuration duration)
    {
        super(source);
        this.duration = duration;
    }

    public IlvDuration getDuration()
    {
        return duration;
    }
}
