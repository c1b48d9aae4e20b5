// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.graphic.renderer;

import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.graphic.IlvActivityGraphic;

import java.awt.Graphics;

/** A symbol at the activity's start time (or the time in the named property): shape 0 a triangle, else a diamond. */
public class IlvActivitySymbol extends IlvActivityBar
{
    private int shape = 1;

    public void setShape(int shape)
    {
        this.shape = shape;
    }

    public IlvRect getBounds(IlvActivityGraphic ag, IlvTransformer t)
    {
        IlvRect bar = super.getBounds(ag, t);
        float size = bar.height;
        return new IlvRect(bar.x - size / 2, bar.y, size, size);
    }

    public void draw(Graphics dst, IlvActivityGraphic ag, IlvTransformer t)
    {
        IlvRect r = getBounds(ag, t);
        int x = r.xFloor(), y = r.yFloor(), w = r.widthFloor(), h = r.heightFloor();
        int[] xs = shape == 0 ? new int[] { x, x + w, x + w / 2 } : new int[] { x + w / 2, x + w, x + w / 2, x };
        int[] ys = shape == 0 ? new int[] { y, y, y + h } : new int[] { y, y + h / 2, y + h, y + h / 2 };
        dst.setColor(getForeground());
        dst.fillPolygon(xs, ys, xs.length);
    }
}
