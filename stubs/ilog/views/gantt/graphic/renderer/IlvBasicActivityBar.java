// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt.graphic.renderer;

public class IlvBasicActivityBar extends IlvActivityBar
{
}
