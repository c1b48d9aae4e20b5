// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.swing;

/** Shows the menus that the graphics of a view give on a right click. */
public class IlvPopupMenuManager
{
}
