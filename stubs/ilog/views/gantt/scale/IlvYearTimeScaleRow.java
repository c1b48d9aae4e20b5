// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.scale;

import java.util.Calendar;

public class IlvYearTimeScaleRow extends IlvTimeScaleRow
{
    public IlvYearTimeScaleRow()
    {
        super(Calendar.YEAR, 1, "yyyy");
    }
}
