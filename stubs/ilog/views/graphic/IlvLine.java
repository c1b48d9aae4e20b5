// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;

import java.awt.BasicStroke;
import java.awt.Graphics;
import java.awt.Graphics2D;

/** A line, of a width and a dash pattern. */
public class IlvLine extends IlvGraphic
{
    private final float x1, y1, x2, y2;
    private int width = 1;
    private float[] dashes;

    public IlvLine(float x1, float y1, float x2, float y2)
    {
        this.x1 = x1;
        this.y1 = y1;
        this.x2 = x2;
        this.y2 = y2;
    }

    public void setLineWidth(int width)
    {
        this.width = width;
    }

    public void setLineStyle(float[] dashes)
    {
        this.dashes = dashes;
    }

    public BasicStroke getStroke()
    {
        return new BasicStroke(width, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 10, dashes, 0);
    }

    public void draw(Graphics g, IlvTransformer t)
    {
        IlvRect r = boundingBox(t);
        ((Graphics2D) g).setStroke(getStroke());
        g.drawLine(r.xFloor(), r.yFloor(), r.xFloor() + r.widthFloor(), r.yFloor() + r.heightFloor());
    }

    public IlvRect boundingBox(IlvTransformer t)
    {
        IlvRect r = new IlvRect(x1, y1, x2 - x1, y2 - y1);
        if (t != null)
            t.apply(r);
        return r;
    }
}
