// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.event;

import java.util.Date;

public class VisibleTimeChangedEvent extends TimeChangedEvent
{
    private final Date time;
    private final boolean adjusting;

    public VisibleTimeChangedEvent(Object source, Date time, boolean adjusting)
    {
        super(source);
        this.time = time;
        this.adjusting = adjusting;
    }

    public Date getTime()
    {
        return time;
    }

    public boolean isAdjusting()
    {
        return adjusting;
    }
}
