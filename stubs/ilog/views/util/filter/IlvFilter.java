// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.util.filter;

public interface IlvFilter<T>
{
    boolean evaluate(T object);

    void addChangeListener(javax.swing.event.ChangeListener listener);

    void removeChangeListener(javax.swing.event.ChangeListener listener);
}
