// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.gantt;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/** The right part of a chart: its time scale over its sheet, with the time scroll bar. */
public class IlvJScrollGanttSheet extends JPanel
{
    public IlvJScrollGanttSheet()
    {
        super(new BorderLayout());
    }
}
