// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views;

import ilog.views.event.ManagerContentChangedEvent;
import ilog.views.event.ManagerContentChangedListener;
import ilog.views.event.ManagerSelectionChangedEvent;
import ilog.views.event.ManagerSelectionListener;
import ilog.views.event.ObjectInsertedEvent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/** Holds the graphics of a view, which of them are selected and what the user may do to them. */
public class IlvManager
{
    private final List<IlvGraphic> graphics = new ArrayList<IlvGraphic>();
    private final Set<IlvGraphic> selected = new HashSet<IlvGraphic>();
    private final Set<IlvGraphic> fixed = new HashSet<IlvGraphic>();
    private final List<ManagerSelectionListener> selectionListeners = new ArrayList<ManagerSelectionListener>();
    private final List<ManagerContentChangedListener> contentListeners = new ArrayList<ManagerContentChangedListener>();

    public List<IlvGraphic> getObjects()
    {
        return graphics;
    }

    public void addObject(IlvGraphic graphic)
    {
        graphics.add(graphic);
        for (ManagerContentChangedListener l : new ArrayList<ManagerContentChangedListener>(contentListeners))
            l.contentsChanged(new ObjectInsertedEvent(this, graphic));
    }

    public void removeAll()
    {
        graphics.clear();
        selected.clear();
        fixed.clear();
    }

    public boolean isSelected(IlvGraphic graphic)
    {
        return selected.contains(graphic);
    }

    public void setSelected(IlvGraphic graphic, boolean select)
    {
        if (select ? selected.add(graphic) : selected.remove(graphic))
            for (ManagerSelectionListener l : new ArrayList<ManagerSelectionListener>(selectionListeners))
                l.selectionChanged(new ManagerSelectionChangedEvent(this, graphic, select ? 1 : 0));
    }

    public void deSelectAll()
    {
        for (IlvGraphic g : new ArrayList<IlvGraphic>(selected))
            setSelected(g, false);
    }

    public boolean isMovable(IlvGraphic graphic)
    {
        return !fixed.contains(graphic);
    }

    public void setMovable(IlvGraphic graphic, boolean movable)
    {
        if (movable)
            fixed.remove(graphic);
        else
            fixed.add(graphic);
    }

    /**
     * Editable is folded into the movable flag here, so making a graphic uneditable also fixes it
     * in place; the library keeps editable as a property of its own.
     */
    public void setEditable(IlvGraphic graphic, boolean editable)
    {
        setMovable(graphic, editable);
    }

    /**
     * This stub ignores the flag, so every graphic stays selectable; the library's manager records
     * it, and its selection interactors skip a graphic marked unselectable.
     */
    public void setSelectable(IlvGraphic graphic, boolean selectable)
    {
    }

    public void addManagerSelectionListener(ManagerSelectionListener listener)
    {
        selectionListeners.add(listener);
    }

    public void addManagerContentChangedListener(ManagerContentChangedListener listener)
    {
        contentListeners.add(listener);
    }
}
