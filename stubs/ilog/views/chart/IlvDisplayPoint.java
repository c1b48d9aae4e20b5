// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.chart;

import ilog.views.chart.data.IlvDataSet;

/** A point of a data set, as shown. */
public class IlvDisplayPoint
{
    private final IlvDataSet dataSet;
    private final int index;

    public IlvDisplayPoint(IlvDataSet dataSet, int index)
    {
        this.dataSet = dataSet;
        this.index = index;
    }

    public IlvDataSet getDataSet()
    {
        return dataSet;
    }

    public int getIndex()
    {
        return index;
    }

    public double getXData()
    {
        return dataSet.getXData(index);
    }

    public double getYData()
    {
        return dataSet.getYData(index);
    }
}
