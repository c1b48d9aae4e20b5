// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.event;

import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvGanttSheet;

public class ActivityGraphicInteractorEvent extends java.util.EventObject
{
    private final IlvGanttSheet sheet;
    private final IlvActivityGraphic graphic;
    private final int status;

    public ActivityGraphicInteractorEvent(IlvGanttSheet sheet, IlvActivityGraphic graphic, int status)
    {
        super(sheet);
        this.sheet = sheet;
        this.graphic = graphic;
        this.status = status;
    }

    public IlvGanttSheet getGanttSheet()
    {
        return sheet;
    }

    public IlvActivityGraphic getActivityGraphic()
    {
        return graphic;
    }

    /** 0 the drag starts, 1 it goes on, 2 it ends. */
    public int getStatus()
    {
        return status;
    }
}
