// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.swing;

import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.property.IlvStringProperty;

/** A column of a text property of the rows; editable when the property can be set. */
public class IlvStringColumn extends IlvJTableColumn
{
    private final IlvStringProperty property;

    public IlvStringColumn(Object header, IlvStringProperty property, Object identifier)
    {
        super(header, identifier);
        this.property = property;
    }

    public IlvStringProperty getProperty()
    {
        return property;
    }

    public Object getValue(IlvHierarchyNode node)
    {
        return property.getValue(node);
    }

    public void setValue(IlvHierarchyNode node, Object value)
    {
        property.setValue(getGanttConfiguration(), node, String.valueOf(value));
    }

    public boolean isEditable(IlvHierarchyNode node)
    {
        return property instanceof ilog.views.gantt.property.IlvFormattedTimeProperty;
    }
}
