// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.scale;

/** Rows 1 to 6: years, quarters, months, weeks, days and hours (row 0 is the years too). */
public class IlvGanttTimeScale extends IlvTimeScale
{
    public IlvGanttTimeScale()
    {
        addRow(new IlvYearTimeScaleRow());
        addRow(new IlvYearTimeScaleRow());
        addRow(new IlvQuarterTimeScaleRow());
        addRow(new IlvMonthTimeScaleRow());
        addRow(new IlvTimeScaleRow(java.util.Calendar.WEEK_OF_YEAR, 1, "w"));
        addRow(new IlvDayTimeScaleRow());
        addRow(new IlvHourTimeScaleRow());
    }
}
