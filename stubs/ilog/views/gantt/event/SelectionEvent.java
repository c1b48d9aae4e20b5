// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.event;


public class SelectionEvent extends java.util.EventObject
{
    private final boolean selected;

    public SelectionEvent(Object source, boolean selected)
    {
        super(source);
        this.selected = selected;
    }

    public boolean isObjectSelected()
    {
        return selected;
    }
}
