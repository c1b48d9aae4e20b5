// Stand-in for outside code: a node of the activity or resource tree of a Gantt/chart rendering
// library that no package registry serves.
package ilog.views.gantt;

public interface IlvHierarchyNode
{
    String getID();

    String getName();
}
