// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.scale;

import java.util.Calendar;

public class IlvQuarterTimeScaleRow extends IlvTimeScaleRow
{
    public IlvQuarterTimeScaleRow()
    {
        super(Calendar.MONTH, 3, "'Q'MMM");
    }

    /**
     * Ignored in this stub; the library labels quarters with this text.
     */
    public void setQuarterShortString(String text)
    {
    }

    public void setQuarterLongString(String text)
    {
    }
}
