// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.event;

import ilog.views.gantt.IlvActivity;

public class ActivityMovedEvent extends java.util.EventObject
{
    private final IlvActivity activity;
    private final IlvActivity oldParent;
    private final IlvActivity newParent;
    private final int oldIndex;

    public ActivityMovedEvent(Object source, IlvActivity activity, IlvActivity oldParent, int oldIndex, IlvActivity newParent)
    {
        super(source);
        this.activity = activity;
        this.oldParent = oldParent;
        this.oldIndex = oldIndex;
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

    public int getOldIndex()
    {
        return oldIndex;
    }

    public IlvActivity getNewParent()
    {
        return newParent;
    }
}
