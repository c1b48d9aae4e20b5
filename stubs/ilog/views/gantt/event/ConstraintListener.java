// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.event;

public interface ConstraintListener extends java.util.EventListener
{
    void constraintChanged(ConstraintEvent event);
}
