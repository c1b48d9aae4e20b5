// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.swing;

import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;

import javax.swing.table.TableColumn;

/** A column of a chart's table: its Swing column and the value that each row's node shows in it. */
public abstract class IlvJTableColumn implements IlvTableColumn
{
    private final TableColumn column = new TableColumn();
    private IlvJTable table;

    protected IlvJTableColumn(Object header, Object identifier)
    {
        column.setHeaderValue(header);
        column.setIdentifier(identifier);
    }

    public TableColumn getColumn()
    {
        return column;
    }

    void setTable(IlvJTable table, int modelIndex)
    {
        this.table = table;
        column.setModelIndex(modelIndex);
    }

    public IlvJTable getTable()
    {
        return table;
    }

    /** The chart whose rows the table shows. */
    public IlvHierarchyChart getGanttConfiguration()
    {
        return table.getChart();
    }

    public abstract Object getValue(IlvHierarchyNode node);

    public void setValue(IlvHierarchyNode node, Object value)
    {
    }

    public boolean isEditable(IlvHierarchyNode node)
    {
        return false;
    }

    public void columnUpdated()
    {
        if (table != null)
            table.repaint();
    }
}
