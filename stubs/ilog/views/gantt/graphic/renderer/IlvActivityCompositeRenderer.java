// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.IlvActivityGraphic;

import java.awt.Graphics;
import java.util.ArrayList;
import java.util.List;

/** Draws its renderers one over the other; the tool tip is the first one's that the point falls in. */
public class IlvActivityCompositeRenderer implements IlvActivityRenderer
{
    private final List<IlvActivityRenderer> renderers = new ArrayList<IlvActivityRenderer>();

    public void addRenderer(IlvActivityRenderer renderer)
    {
        renderers.add(renderer);
    }

    public void draw(Graphics dst, IlvActivityGraphic ag, IlvTransformer t)
    {
        for (IlvActivityRenderer r : renderers)
            r.draw(dst, ag, t);
    }

    public IlvRect getBounds(IlvActivityGraphic ag, IlvTransformer t)
    {
        IlvRect bounds = null;
        for (IlvActivityRenderer r : renderers)
        {
            IlvRect b = r.getBounds(ag, t);
            if (bounds == null)
                bounds = b;
            else
                bounds.add(b);
        }
        return bounds == null ? new IlvRect() : bounds;
    }

    public String getToolTipText(IlvActivityGraphic ag, IlvPoint p, IlvTransformer t)
    {
        for (IlvActivityRenderer r : renderers)
            if (r.getBounds(ag, t).contains(p))
                return r.getToolTipText(ag, p, t);
        return null;
    }
}
