// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.property;

import ilog.views.gantt.IlvHierarchyNode;

public class IlvActivityNameProperty extends IlvStringProperty
{
    public String getValue(IlvHierarchyNode node)
    {
        return node.getName();
    }
}
