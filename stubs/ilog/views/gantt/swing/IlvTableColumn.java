// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.swing;

/** A column of a chart's table (the name the renderers ask for). */
public interface IlvTableColumn
{
}
