// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvActivity;
import java.util.List;

public class ActivitiesInsertedEvent extends java.util.EventObject
{
    private final IlvActivity parent;
    private final List<IlvActivity> children;

    public ActivitiesInsertedEvent(Object source, IlvActivity parent, List<IlvActivity> children)
    {
        super(source);
        this.parent = parent;
        this.children = children;
    }

    public IlvActivity getActivity()
    {
        return parent;
    }

    public List<IlvActivity> getChildren()
    {
        return children;
    }
}
