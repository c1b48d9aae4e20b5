// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.event;

public interface ManagerContentChangedListener extends java.util.EventListener
{
    void contentsChanged(ManagerContentChangedEvent event);
}
