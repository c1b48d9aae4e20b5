// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.chart;

/** An axis of a chart: the range of the data it shows. */
public class IlvAxis
{
    /**
     * Fixed at 0 to 1 in this stub; the library's axis range follows its data unless set.
     */
    private final IlvDataInterval range = new IlvDataInterval(0, 1);

    public IlvDataInterval getDataRange()
    {
        return range;
    }
}
