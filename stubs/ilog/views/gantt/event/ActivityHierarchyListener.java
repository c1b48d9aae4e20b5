// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.event;

public interface ActivityHierarchyListener extends java.util.EventListener
{
    void activitiesInserted(ActivitiesInsertedEvent event);

    void activitiesRemoved(ActivitiesRemovedEvent event);

    void activityMoved(ActivityMovedEvent event);
}
