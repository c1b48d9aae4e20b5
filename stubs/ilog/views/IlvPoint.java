// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views;

public class IlvPoint extends java.awt.geom.Point2D.Float
{
    public IlvPoint()
    {
    }

    public IlvPoint(float x, float y)
    {
        super(x, y);
    }

    public IlvPoint(double x, double y)
    {
        super((float) x, (float) y);
    }
}
