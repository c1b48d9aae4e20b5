// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.scale;

import java.util.Calendar;

public class IlvHourTimeScaleRow extends IlvTimeScaleRow
{
    public IlvHourTimeScaleRow()
    {
        super(Calendar.HOUR_OF_DAY, 1, "H");
    }
}
