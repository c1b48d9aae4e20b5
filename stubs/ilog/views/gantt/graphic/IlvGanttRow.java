// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.graphic;

import ilog.views.gantt.IlvHierarchyNode;

/** A row of the sheet: its node and its top and height in pixels. */
public class IlvGanttRow
{
    private final IlvGanttSheet sheet;
    private final IlvHierarchyNode node;
    private final int top;
    private final int height;

    public IlvGanttRow(IlvGanttSheet sheet, IlvHierarchyNode node, int top, int height)
    {
        this.sheet = sheet;
        this.node = node;
        this.top = top;
        this.height = height;
    }

    public IlvHierarchyNode getHierarchyNode()
    {
        return node;
    }

    public int getTop()
    {
        return top;
    }

    public int getHeight()
    {
        return height;
    }

    public IlvTimeConverter getTimeConverter()
    {
        return sheet.getTimeConverter();
    }
}
