// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views;

public class IlvRect extends java.awt.geom.Rectangle2D.Float
{
    public IlvRect()
    {
    }

    public IlvRect(float x, float y, float width, float height)
    {
        super(x, y, width, height);
    }

    public int xFloor()
    {
        return (int) Math.floor(x);
    }

    public int yFloor()
    {
        return (int) Math.floor(y);
    }

    public int widthFloor()
    {
        return (int) Math.floor(width);
    }

    public int heightFloor()
    {
        return (int) Math.floor(height);
    }
}
