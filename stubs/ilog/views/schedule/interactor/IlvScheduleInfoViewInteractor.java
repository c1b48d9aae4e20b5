// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.schedule.interactor;

import ilog.views.chart.IlvDisplayPoint;

/** Gives the tool tip of the data chart's point under the mouse. */
public class IlvScheduleInfoViewInteractor
{
    protected String getInfoText(IlvDisplayPoint point)
    {
        return point.getDataSet().getName();
    }

    public String infoText(IlvDisplayPoint point)
    {
        return getInfoText(point);
    }
}
