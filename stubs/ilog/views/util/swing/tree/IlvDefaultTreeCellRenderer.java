// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.util.swing.tree;

public class IlvDefaultTreeCellRenderer extends javax.swing.tree.DefaultTreeCellRenderer
{
}
