// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt;

import java.util.Date;

public class IlvTimeUtil
{
    public static Date add(Date time, IlvDuration duration)
    {
        return new Date(time.getTime() + duration.getMillis());
    }

    public static Date subtract(Date time, IlvDuration duration)
    {
        return new Date(time.getTime() - duration.getMillis());
    }
}
