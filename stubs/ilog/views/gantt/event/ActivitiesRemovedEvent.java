// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvActivity;
import java.util.List;

public class ActivitiesRemovedEvent extends java.util.EventObject
{
    private final IlvActivity parent;
    private final List children;
    private final int[] indices;

    public ActivitiesRemovedEvent(Object source, IlvActivity parent, List children, int[] indices)
    {
        super(source);
        this.parent = parent;
        this.children = children;
        this.indices = indices;
    }

    public IlvActivity getActivity()
    {
        return parent;
    }

    public List getChildren()
    {
        return children;
    }

    public int[] getChildIndices()
    {
        return indices;
    }
}
