// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.event;

import ilog.views.IlvGraphic;

public class ObjectInsertedEvent extends ManagerContentChangedEvent
{
    private final IlvGraphic graphic;

    public ObjectInsertedEvent(Object source, IlvGraphic graphic)
    {
        super(source);
        this.graphic = graphic;
    }

    public IlvGraphic getGraphicObject()
    {
        return graphic;
    }
}
