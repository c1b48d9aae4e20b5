// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.event;

public interface TimeScrollListener extends java.util.EventListener
{
    void visibleTimeChanged(VisibleTimeChangedEvent event);

    void visibleDurationChanged(VisibleDurationChangedEvent event);

    void minVisibleTimeChanged(TimeChangedEvent event);

    void maxVisibleTimeChanged(TimeChangedEvent event);
}
