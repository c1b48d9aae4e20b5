// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.chart.event;

public class ChartAreaEvent extends java.util.EventObject
{
    public ChartAreaEvent(Object source)
    {
        super(source);
    }
}
