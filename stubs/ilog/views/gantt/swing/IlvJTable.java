// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.swing;

import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.property.IlvActivityNameProperty;
import ilog.views.gantt.property.IlvFormattedTimeProperty;
import ilog.views.gantt.property.IlvResourceNameProperty;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

/** The table of a chart's rows: a column each for the properties it shows, the tree of names first. */
public class IlvJTable extends JTable
{
    private final IlvHierarchyChart chart;
    private final List<IlvJTableColumn> columns = new ArrayList<IlvJTableColumn>();
    private ToolTipPolicy toolTipPolicy;
    private final Model tableModel = new Model();

    /** The tool tip of a cell. */
    public interface ToolTipPolicy
    {
        Point getToolTipLocation(IlvJTable table, MouseEvent event, int rowIndex, int columnIndex);

        String getToolTipText(IlvJTable table, MouseEvent event, IlvHierarchyNode row, String value, int rowIndex, int columnIndex);
    }

    public IlvJTable(IlvHierarchyChart chart)
    {
        this.chart = chart;
        setAutoCreateColumnsFromModel(false);
        setModel(tableModel);
    }

    public IlvHierarchyChart getChart()
    {
        return chart;
    }

    public void addDefaultActivityColumns()
    {
        addColumn(new IlvTreeColumn("Name", new IlvActivityNameProperty(), "Name"));
        addColumn(new IlvStringColumn("Start", new IlvFormattedTimeProperty(true), "Start"));
        addColumn(new IlvStringColumn("End", new IlvFormattedTimeProperty(false), "End"));
    }

    public void addDefaultResourceColumns()
    {
        addColumn(new IlvTreeColumn("Name", new IlvResourceNameProperty(), "Name"));
    }

    public void addColumn(IlvJTableColumn column)
    {
        columns.add(column);
        column.setTable(this, columns.size() - 1);
        tableModel.fireTableStructureChanged();
        addColumn(column.getColumn());
    }

    public void rowsChanged()
    {
        tableModel.fireTableDataChanged();
    }

    /** The column at the view index. */
    public TableColumn getColumn(int index)
    {
        return getColumnModel().getColumn(index);
    }

    public IlvJTableColumn getTableColumn(int viewIndex)
    {
        return columns.get(getColumn(viewIndex).getModelIndex());
    }

    public int getColumnIndex(TableColumn column)
    {
        for (int i = 0; i < getColumnCount(); i++)
            if (getColumn(i) == column)
                return i;
        return -1;
    }

    public int getColumnIndex(IlvJTableColumn column)
    {
        return getColumnIndex(column.getColumn());
    }

    public IlvTreeColumn getTreeColumn(TableColumn column)
    {
        IlvJTableColumn c = columns.get(column.getModelIndex());
        return c instanceof IlvTreeColumn ? (IlvTreeColumn) c : null;
    }

    public void setToolTipPolicy(ToolTipPolicy policy)
    {
        toolTipPolicy = policy;
    }

    public String getToolTipText(MouseEvent e)
    {
        int row = rowAtPoint(e.getPoint());
        int col = columnAtPoint(e.getPoint());
        if (toolTipPolicy == null || row < 0 || col < 0)
            return super.getToolTipText(e);
        Object v = getValueAt(row, col);
        return toolTipPolicy.getToolTipText(this, e, chart.getRow(row), v == null ? null : v.toString(), row, col);
    }

    private class Model extends AbstractTableModel
    {
        public int getRowCount()
        {
            return chart.getRowCount();
        }

        public int getColumnCount()
        {
            return columns.size();
        }

        public Object getValueAt(int row, int column)
        {
            return columns.get(column).getValue(chart.getRow(row));
        }

        public boolean isCellEditable(int row, int column)
        {
            return columns.get(column).isEditable(chart.getRow(row));
        }

        public void setValueAt(Object value, int row, int column)
        {
            if (row >= 0 && column >= 0)
                columns.get(column).setValue(chart.getRow(row), value);
        }
    }
}
