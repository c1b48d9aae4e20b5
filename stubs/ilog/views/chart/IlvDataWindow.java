// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.chart;

public class IlvDataWindow
{
    public final IlvDataInterval xRange;
    public final IlvDataInterval yRange;

    public IlvDataWindow(IlvDataInterval xRange, IlvDataInterval yRange)
    {
        this.xRange = xRange;
        this.yRange = yRange;
    }
}
