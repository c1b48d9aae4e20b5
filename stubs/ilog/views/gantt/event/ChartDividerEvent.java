// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.event;


public class ChartDividerEvent extends java.util.EventObject
{
    private final int location;

    public ChartDividerEvent(Object source, int location)
    {
        super(source);
        this.location = location;
    }

    public int getDividerLocation()
    {
        return location;
    }
}
