// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.event;

public interface ManagerSelectionListener extends java.util.EventListener
{
    void selectionChanged(ManagerSelectionChangedEvent event);
}
