// Stand-in for outside code: a start and end time, of a Gantt/chart rendering library that no
// package registry serves.
package ilog.views.gantt;

import java.io.Serializable;
import java.util.Date;

public class IlvTimeInterval implements Serializable
{
    private static final long serialVersionUID = 1L;

    private Date start;
    private Date end;

    public IlvTimeInterval(Date start, Date end)
    {
        this.start = start;
        this.end = end;
    }

    public IlvTimeInterval(Date start, IlvDuration duration)
    {
        this(start, new Date(start.getTime() + duration.getMillis()));
    }

    public Date getStart()
    {
        return start;
    }

    public Date getEnd()
    {
        return end;
    }

    public IlvDuration getDuration()
    {
        return new IlvDuration(end.getTime() - start.getTime());
    }
}
