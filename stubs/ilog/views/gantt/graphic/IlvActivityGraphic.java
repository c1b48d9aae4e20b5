// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.graphic.renderer.IlvActivityRenderer;

import java.awt.Graphics;

/** An activity's bar in a row of the sheet, drawn by its renderer. */
public class IlvActivityGraphic extends IlvGraphic
{
    private final IlvGanttSheet sheet;
    private final IlvGanttRow row;
    private final IlvActivity activity;
    private final IlvActivityRenderer renderer;

    public IlvActivityGraphic(IlvGanttSheet sheet, IlvGanttRow row, IlvActivity activity, IlvActivityRenderer renderer)
    {
        this.sheet = sheet;
        this.row = row;
        this.activity = activity;
        this.renderer = renderer;
    }

    public IlvActivity getActivity()
    {
        return activity;
    }

    public IlvActivityRenderer getActivityRenderer()
    {
        return renderer;
    }

    public IlvGanttRow getGanttRow()
    {
        return row;
    }

    public IlvGanttSheet getGanttSheet()
    {
        return sheet;
    }

    public IlvTimeConverter getTimeConverter()
    {
        return sheet.getTimeConverter();
    }

    public float getY()
    {
        return row.getTop();
    }

    public float getHeight()
    {
        return row.getHeight();
    }

    public boolean isSelected()
    {
        return sheet.getManager().isSelected(this);
    }

    public void draw(Graphics g, IlvTransformer t)
    {
        renderer.draw(g, this, t);
    }

    public IlvRect boundingBox(IlvTransformer t)
    {
        return renderer.getBounds(this, t);
    }
}
