// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.chart.event;

public interface ChartListener extends java.util.EventListener
{
    void chartAreaChanged(ChartAreaEvent event);
}
