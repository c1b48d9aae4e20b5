// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.property;

import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.IlvHierarchyNode;

/** A property of a row's node shown as text in a table column, and set from text. */
public abstract class IlvStringProperty
{
    public abstract String getValue(IlvHierarchyNode node);

    /** Sets the value parsed from the text; false if the text does not parse. */
    public boolean setValue(IlvHierarchyChart chart, IlvHierarchyNode node, String text)
    {
        return false;
    }
}
