// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.swing;

import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.property.IlvStringProperty;

/** The text of a node in a tree column, and whether it may be edited. */
public class IlvJTreeStringRenderPolicy
{
    private final IlvStringProperty property;

    public IlvJTreeStringRenderPolicy(IlvStringProperty property)
    {
        this.property = property;
    }

    public String getText(IlvHierarchyNode node)
    {
        return property.getValue(node);
    }

    public boolean isEditable(IlvHierarchyNode node)
    {
        return false;
    }
}
