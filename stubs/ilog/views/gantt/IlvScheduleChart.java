// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt;

import java.util.ArrayList;
import java.util.List;

/** A chart of the model's resources, a row each, with the bars of the activities reserving them. */
public class IlvScheduleChart extends IlvHierarchyChart
{
    public IlvScheduleChart()
    {
        getTable().addDefaultResourceColumns();
    }

    protected IlvHierarchyNode getRootNode()
    {
        return getGanttModel() == null ? null : getGanttModel().getRootResource();
    }

    /** The resources of the selected rows. */
    public IlvResource[] getSelectedResources()
    {
        List<IlvResource> list = new ArrayList<IlvResource>();
        for (int row : getTable().getSelectedRows())
            list.add((IlvResource) getRow(row));
        return list.toArray(new IlvResource[list.size()]);
    }
}
