// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.scale;

import java.util.Calendar;

public class IlvMonthTimeScaleRow extends IlvTimeScaleRow
{
    public IlvMonthTimeScaleRow()
    {
        super(Calendar.MONTH, 1, "MMMM");
    }
}
