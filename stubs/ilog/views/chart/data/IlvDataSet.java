// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.chart.data;

/** A named series of points (x a time in milliseconds, y a value), read as steps. */
public class IlvDataSet
{
    private final String name;
    private final double[] x;
    private final double[] y;

    public IlvDataSet(String name, double[] x, double[] y)
    {
        this.name = name;
        this.x = x;
        this.y = y;
    }

    public String getName()
    {
        return name;
    }

    public int getDataCount()
    {
        return x.length;
    }

    /** The x of the point; past the last point, the last x. */
    public double getXData(int index)
    {
        return x[Math.min(index, x.length - 1)];
    }

    public double getYData(int index)
    {
        return y[Math.min(index, y.length - 1)];
    }
}
