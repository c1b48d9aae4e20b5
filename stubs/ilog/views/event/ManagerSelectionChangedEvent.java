// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.event;

import ilog.views.IlvGraphic;

public class ManagerSelectionChangedEvent extends java.util.EventObject
{
    private final IlvGraphic graphic;
    private final int type;

    /** type 1: the graphic is selected, 0: deselected. */
    public ManagerSelectionChangedEvent(Object source, IlvGraphic graphic, int type)
    {
        super(source);
        this.graphic = graphic;
        this.type = type;
    }

    public IlvGraphic getGraphic()
    {
        return graphic;
    }

    public int getType()
    {
        return type;
    }
}
