// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.swing;

import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.property.IlvStringProperty;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.table.TableCellRenderer;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellRenderer;

/** The rows' tree: each node drawn by the tree's cell renderer, indented by its depth; the tree gives a node's text from the column's render policy. */
public class IlvTreeColumn extends IlvJTableColumn
{
    private final JTree tree = new JTree()
    {
        public String convertValueToText(Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean focus)
        {
            if (value instanceof IlvHierarchyNode)
                return String.valueOf(getValue((IlvHierarchyNode) value));
            return super.convertValueToText(value, selected, expanded, leaf, row, focus);
        }
    };
    private IlvJTreeStringRenderPolicy policy;

    public IlvTreeColumn(Object header, IlvStringProperty property, Object identifier)
    {
        super(header, identifier);
        policy = new IlvJTreeStringRenderPolicy(property);
        tree.setCellRenderer(new DefaultTreeCellRenderer());
        getColumn().setCellRenderer(new TableCellRenderer()
        {
            public Component getTableCellRendererComponent(JTable table, Object value, boolean selected, boolean focus, int row, int column)
            {
                IlvHierarchyNode node = getGanttConfiguration().getRow(row);
                boolean leaf = getGanttConfiguration().getGanttModel().getChildCount(node) == 0;
                Component c = tree.getCellRenderer().getTreeCellRendererComponent(tree, node, selected, true, leaf, row, focus);
                if (c instanceof JComponent)
                    ((JComponent) c).setBorder(BorderFactory.createEmptyBorder(0, 14 * getGanttConfiguration().getRowLevel(row), 0, 0));
                return c;
            }
        });
    }

    public JTree getTree()
    {
        return tree;
    }

    public TreeCellRenderer getRenderer()
    {
        return tree.getCellRenderer();
    }

    public void setRenderPolicy(IlvJTreeStringRenderPolicy policy)
    {
        this.policy = policy;
    }

    public Object getValue(IlvHierarchyNode node)
    {
        return policy.getText(node);
    }

    public boolean isEditable(IlvHierarchyNode node)
    {
        return policy.isEditable(node);
    }
}
