// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.scale;

import java.util.Calendar;

public class IlvDayTimeScaleRow extends IlvTimeScaleRow
{
    public IlvDayTimeScaleRow()
    {
        super(Calendar.DAY_OF_MONTH, 1, "d");
    }
}
