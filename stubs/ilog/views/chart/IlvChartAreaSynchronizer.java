// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.chart;

import ilog.views.gantt.graphic.IlvGanttSheet;

/** Keeps a chart's area as wide as a Gantt sheet: the chart's area is laid out at the sheet's x and width. */
public class IlvChartAreaSynchronizer
{
    public static void synchronize(IlvChart chart, IlvGanttSheet sheet)
    {
        // Only lays out and repaints the chart again when the sheet resizes; this stub never
        // copies the sheet's x or width onto the chart area, which the library's synchronizer
        // aligns.
        sheet.addComponentListener(new java.awt.event.ComponentAdapter()
        {
            public void componentResized(java.awt.event.ComponentEvent e)
            {
                chart.revalidate();
                chart.repaint();
            }
        });
    }
}
