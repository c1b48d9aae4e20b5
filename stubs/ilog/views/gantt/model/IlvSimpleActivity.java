// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.model;

import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.util.Date;

public class IlvSimpleActivity extends IlvGeneralActivity
{
    private boolean autoCalc = true;

    public IlvSimpleActivity(String id, String name, Date start, Date end)
    {
        super(id, name, start, end);
    }

    public boolean getAutoCalcTimeIntervalFromChildren()
    {
        return autoCalc;
    }

    /**
     * Only stored here; the library then derives the interval from the children.
     */
    public void setAutoCalcTimeIntervalFromChildren(boolean autoCalc)
    {
        this.autoCalc = autoCalc;
    }
}
