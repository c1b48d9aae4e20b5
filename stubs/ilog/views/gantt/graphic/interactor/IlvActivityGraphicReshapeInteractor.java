// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.graphic.interactor;

import ilog.views.gantt.event.ActivityGraphicInteractorListener;
import ilog.views.gantt.graphic.IlvGanttSheet;

/** The sheet's drag of a bar; its listeners hear of each step of a drag. */
public class IlvActivityGraphicReshapeInteractor
{
    public static void addActivityGraphicInteractorListener(IlvGanttSheet sheet, ActivityGraphicInteractorListener listener)
    {
        sheet.addActivityGraphicInteractorListener(listener);
    }
}
