// Stand-in for outside code: a constraint between two activities of a Gantt/chart rendering
// library that no package registry serves.
package ilog.views.gantt;

public interface IlvConstraint
{
    IlvActivity getFromActivity();

    IlvActivity getToActivity();

    IlvConstraintType getType();
}
