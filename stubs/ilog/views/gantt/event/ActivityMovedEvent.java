// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvActivity;

public class ActivityMovedEvent extends java.util.EventObject
{
    private final IlvActivity activity;
    private final IlvActivity oldParent;
    private final IlvActivity newParent;

    public ActivityMovedEvent(Object source, IlvActivity activity, IlvActivity oldParent, IlvActivity newParent)
    {
        super(source);
        this.activity = activity;
        this.oldParent = oldParent;
        this.newParent = newParent;
    }

    public IlvActivity getActivity()
    {
        return activity;
    }

    public IlvActivity getOldParent()
    {
        return oldParent;
    }

    public IlvActivity getNewParent()
    {
        return newParent;
    }
}
