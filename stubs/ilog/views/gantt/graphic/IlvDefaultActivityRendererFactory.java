// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.graphic;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.graphic.renderer.IlvActivityBar;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;
import ilog.views.gantt.graphic.renderer.IlvActivitySymbol;

/** A parent's renderer for an activity with children, a milestone's for one of no duration, else a leaf's. */
public class IlvDefaultActivityRendererFactory
{
    private final IlvHierarchyChart chart;
    private IlvActivityRenderer leaf = new IlvActivityBar();
    private IlvActivityRenderer milestone = new IlvActivitySymbol();
    private IlvActivityRenderer parent = new IlvActivityBar();

    public IlvDefaultActivityRendererFactory(IlvHierarchyChart chart)
    {
        this.chart = chart;
    }

    public void setLeafActivityRenderer(IlvActivityRenderer renderer)
    {
        leaf = renderer;
    }

    public void setMilestoneRenderer(IlvActivityRenderer renderer)
    {
        milestone = renderer;
    }

    public void setParentActivityRenderer(IlvActivityRenderer renderer)
    {
        parent = renderer;
    }

    public IlvActivityRenderer createActivityRenderer(IlvActivity activity)
    {
        IlvGanttModel model = chart.getGanttModel();
        if (model != null && model.getChildActivityCount(activity) > 0)
            return parent;
        if (activity.getStartTime().equals(activity.getEndTime()))
            return milestone;
        return leaf;
    }
}
