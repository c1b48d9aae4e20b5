// Stand-in for outside code: a resource of a Gantt/chart rendering library that no package
// registry serves.
package ilog.views.gantt;

public interface IlvResource extends IlvHierarchyNode
{
}
