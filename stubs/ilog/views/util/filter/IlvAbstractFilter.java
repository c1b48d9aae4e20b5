// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.util.filter;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public abstract class IlvAbstractFilter<T> implements IlvFilter<T>
{
    private final transient List<ChangeListener> listeners = new ArrayList<ChangeListener>();

    public abstract boolean evaluate(T object);

    public void addChangeListener(ChangeListener listener)
    {
        listeners.add(listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        listeners.remove(listener);
    }

    /** Tells the models that show through this filter to evaluate it again. */
    protected void fireFilterChanged()
    {
        for (ChangeListener l : new ArrayList<ChangeListener>(listeners))
            l.stateChanged(new ChangeEvent(this));
    }
}
