// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt;

import ilog.views.gantt.graphic.IlvConstraintGraphicFactory;
import ilog.views.gantt.graphic.IlvDefaultActivityRendererFactory;

import java.util.ArrayList;
import java.util.List;

/** A chart of the model's activities, a row each, with the constraints between their bars. */
public class IlvGanttChart extends IlvHierarchyChart
{
    private IlvDefaultActivityRendererFactory rendererFactory = new IlvDefaultActivityRendererFactory(this);
    private IlvConstraintGraphicFactory constraintFactory;

    public IlvGanttChart()
    {
        getTable().addDefaultActivityColumns();
    }

    protected IlvHierarchyNode getRootNode()
    {
        return getGanttModel() == null ? null : getGanttModel().getRootActivity();
    }

    public void setActivityRendererFactory(IlvDefaultActivityRendererFactory factory)
    {
        rendererFactory = factory;
        getGanttSheet().rowsChanged();
    }

    public IlvDefaultActivityRendererFactory getActivityRendererFactory()
    {
        return rendererFactory;
    }

    public void setConstraintGraphicFactory(IlvConstraintGraphicFactory factory)
    {
        constraintFactory = factory;
        getGanttSheet().rowsChanged();
    }

    public IlvConstraintGraphicFactory getConstraintGraphicFactory()
    {
        return constraintFactory;
    }

    /** The activities of the selected rows. */
    public IlvActivity[] getSelectedActivities()
    {
        List<IlvActivity> list = new ArrayList<IlvActivity>();
        for (int row : getTable().getSelectedRows())
            list.add((IlvActivity) getRow(row));
        return list.toArray(new IlvActivity[list.size()]);
    }
}
