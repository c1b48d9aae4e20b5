// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.chart;

public class IlvDataInterval
{
    public double min;
    public double max;

    public IlvDataInterval(double min, double max)
    {
        this.min = min;
        this.max = max;
    }
}
