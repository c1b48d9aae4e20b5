// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.graphic;

import java.util.Date;

/** Times to the chart's horizontal units (hours since 1970) and back. */
public interface IlvTimeConverter
{
    double getUnits(Date time);

    Date getTime(double units);
}
