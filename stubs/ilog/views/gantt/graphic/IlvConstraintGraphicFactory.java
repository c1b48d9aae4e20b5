// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.graphic;

import ilog.views.gantt.IlvConstraint;

public interface IlvConstraintGraphicFactory
{
    IlvConstraintGraphic createConstraintGraphic(IlvActivityGraphic from, IlvActivityGraphic to, IlvConstraint constraint);
}
