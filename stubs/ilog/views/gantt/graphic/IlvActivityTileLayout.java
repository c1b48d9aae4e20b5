// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.graphic;

/** Lays the activities of a resource's row side by side in it (the only layout drawn here). */
public class IlvActivityTileLayout
{
    public IlvActivityTileLayout(ilog.views.gantt.IlvHierarchyChart chart)
    {
    }
}
