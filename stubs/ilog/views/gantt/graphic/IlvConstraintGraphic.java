// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.graphic;

import ilog.views.IlvGraphic;
import ilog.views.IlvPoint;
import ilog.views.IlvRect;
import ilog.views.IlvTransformer;
import ilog.views.gantt.IlvConstraint;

import java.awt.Color;
import java.awt.Graphics;

/** A link from one activity's bar to another's, with an arrow head at the end. */
public class IlvConstraintGraphic extends IlvGraphic
{
    private final IlvActivityGraphic from;
    private final IlvActivityGraphic to;
    private final IlvConstraint constraint;
    private Color foreground = Color.black;
    private int connectionType;
    private int extremity = 10;

    public IlvConstraintGraphic(IlvActivityGraphic from, IlvActivityGraphic to, IlvConstraint constraint)
    {
        this.from = from;
        this.to = to;
        this.constraint = constraint;
    }

    public IlvGraphic getFrom()
    {
        return from;
    }

    public IlvGraphic getTo()
    {
        return to;
    }

    public IlvConstraint getConstraint()
    {
        return constraint;
    }

    public void setForeground(Color color)
    {
        foreground = color;
    }

    public void setConnectionType(int type)
    {
        connectionType = type;
    }

    private int arrowSize = 5;

    public void setArrowSize(int size)
    {
        arrowSize = size;
    }

    public int getHorizontalExtremitySegmentLength()
    {
        return extremity;
    }

    public void setHorizontalExtremitySegmentLength(int length)
    {
        extremity = length;
    }

    /** The end of the source bar and the start of the target's, at their middles. */
    public void getConnectionPoints(IlvPoint src, IlvPoint dst, IlvTransformer t)
    {
        IlvRect s = from.boundingBox(t);
        IlvRect d = to.boundingBox(t);
        src.x = s.x + s.width;
        src.y = s.y + s.height / 2;
        dst.x = d.x;
        dst.y = d.y + d.height / 2;
    }

    public void draw(Graphics g, IlvTransformer t)
    {
        IlvPoint src = new IlvPoint();
        IlvPoint dst = new IlvPoint();
        getConnectionPoints(src, dst, t);
        g.setColor(foreground);
        int x1 = (int) src.x, y1 = (int) src.y, x2 = (int) dst.x, y2 = (int) dst.y;
        g.drawLine(x1, y1, x1 + extremity, y1);
        g.drawLine(x1 + extremity, y1, x1 + extremity, y2);
        g.drawLine(x1 + extremity, y2, x2, y2);
        int dir = x2 >= x1 + extremity ? -1 : 1;
        g.fillPolygon(new int[] { x2, x2 + arrowSize * dir, x2 + arrowSize * dir }, new int[] { y2, y2 - arrowSize / 2, y2 + arrowSize / 2 }, 3);
    }

    public IlvRect boundingBox(IlvTransformer t)
    {
        IlvPoint src = new IlvPoint();
        IlvPoint dst = new IlvPoint();
        getConnectionPoints(src, dst, t);
        IlvRect r = new IlvRect(Math.min(src.x, dst.x), Math.min(src.y, dst.y), 0, 0);
        r.add(Math.max(src.x, dst.x) + extremity, Math.max(src.y, dst.y));
        return r;
    }

    public String getToolTipText(IlvPoint p, IlvTransformer t)
    {
        return null;
    }
}
