// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.property;

import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.text.NumberFormat;

/** A number property of the node in a number format. */
public class IlvFormattedNumberProperty extends IlvStringProperty
{
    private final String name;
    private NumberFormat format = NumberFormat.getInstance();

    public IlvFormattedNumberProperty(String name)
    {
        this.name = name;
    }

    public void setFormat(NumberFormat format)
    {
        this.format = format;
    }

    public String getValue(IlvHierarchyNode node)
    {
        Object v = node instanceof IlvGeneralActivity ? ((IlvGeneralActivity) node).getProperty(name) : null;
        return v instanceof Number ? format.format(v) : v == null ? "" : v.toString();
    }
}
