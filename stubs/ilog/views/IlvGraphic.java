// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views;

import java.awt.Graphics;

/** An object drawn on a manager view; x is time in the chart's units, y is the row's top. */
public abstract class IlvGraphic
{
    public abstract void draw(Graphics g, IlvTransformer t);

    public abstract IlvRect boundingBox(IlvTransformer t);

    public boolean contains(IlvPoint p, IlvTransformer t)
    {
        return boundingBox(t).contains(p.x, p.y);
    }

    /** The menu of a right click on the graphic; none by default. */
    public javax.swing.JPopupMenu getPopupMenu(IlvPoint p, IlvTransformer t, IlvManagerView view, ilog.views.swing.IlvPopupMenuManager popupManager)
    {
        return null;
    }
}
