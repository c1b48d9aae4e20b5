// Stand-in for outside code: an activity with free properties, of a Gantt/chart rendering library
// that no package registry serves.
package ilog.views.gantt.model.general;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvTimeInterval;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class IlvGeneralActivity implements IlvActivity, Serializable
{
    private static final long serialVersionUID = 1L;

    private String id;
    private String name;
    private Date start;
    private Date end;
    private final Map<String, Object> properties = new HashMap<String, Object>();

    public IlvGeneralActivity(String id, String name, Date start, Date end)
    {
        this.id = id;
        this.name = name;
        this.start = start;
        this.end = end;
    }

    public IlvGeneralActivity(String id, String name, IlvTimeInterval interval)
    {
        this(id, name, interval.getStart(), interval.getEnd());
    }

    public String getID()
    {
        return id;
    }

    public void setID(String id)
    {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Date getStartTime()
    {
        return start;
    }

    public Date getEndTime()
    {
        return end;
    }

    public void setStartTime(Date start)
    {
        this.start = start;
    }

    public void setEndTime(Date end)
    {
        this.end = end;
    }

    public IlvDuration getDuration()
    {
        return new IlvDuration(end.getTime() - start.getTime());
    }

    /** Keeps the start and moves the end. */
    public void setDuration(IlvDuration duration)
    {
        end = new Date(start.getTime() + duration.getMillis());
    }

    public IlvTimeInterval getTimeInterval()
    {
        return new IlvTimeInterval(start, end);
    }

    public void setTimeInterval(IlvTimeInterval interval)
    {
        start = interval.getStart();
        end = interval.getEnd();
    }

    /** The activity's own properties by name (startTime, endTime, name, id), else its free ones. */
    public Object getProperty(String key)
    {
        if ("startTime".equals(key))
            return start;
        if ("endTime".equals(key))
            return end;
        if ("name".equals(key))
            return name;
        if ("id".equals(key))
            return id;
        return properties.get(key);
    }

    /**
     * Sends no event here; the library reports a changed property to the model's activity
     * listeners.
     */
    public void setProperty(String key, Object value)
    {
        if (value == null)
            properties.remove(key);
        else
            properties.put(key, value);
    }

    public String toString()
    {
        return id;
    }
}
