// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.model.filter;

import ilog.views.gantt.IlvGanttModel;

public class IlvBasicFilterGanttModel extends IlvFilterGanttModel
{
    public IlvBasicFilterGanttModel(IlvGanttModel filteredModel)
    {
        super(filteredModel);
    }
}
