// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.property;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.IlvTimeInterval;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

/** An activity's start or end time in a date format; a new start keeps the duration, a new end moves the end only. */
public class IlvFormattedTimeProperty extends IlvStringProperty
{
    private final boolean start;
    private DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

    public IlvFormattedTimeProperty(boolean start)
    {
        this.start = start;
    }

    public void setFormat(DateFormat format)
    {
        this.format = format;
    }

    public DateFormat getFormat()
    {
        return format;
    }

    public String getValue(IlvHierarchyNode node)
    {
        IlvActivity a = (IlvActivity) node;
        return format.format(start ? a.getStartTime() : a.getEndTime());
    }

    public boolean setValue(IlvHierarchyChart chart, IlvHierarchyNode node, String text)
    {
        IlvActivity a = (IlvActivity) node;
        Date time;
        try
        {
            time = format.parse(text);
        }
        catch (ParseException e)
        {
            return false;
        }
        IlvTimeInterval interval = start ? new IlvTimeInterval(time, a.getDuration()) : new IlvTimeInterval(a.getStartTime(), time);
        if (interval.getEnd().before(interval.getStart()))
            return false;
        chart.changeTimeInterval(a, interval);
        return true;
    }
}
