// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
package ilog.views.chart;

import ilog.views.chart.event.ChartAreaEvent;
import ilog.views.chart.event.ChartListener;

import java.awt.BorderLayout;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;

/** A chart: its plotting area and y axis; listeners hear when the area changes size. */
public class IlvChart extends JComponent
{
    private final Area area = new Area();
    private final IlvAxis yAxis = new IlvAxis();
    private final List<ChartListener> listeners = new ArrayList<ChartListener>();

    /** The plotting area of the chart. */
    public class Area extends JComponent
    {
        public IlvChart getChart()
        {
            return IlvChart.this;
        }
    }

    public IlvChart()
    {
        setLayout(new BorderLayout());
        add(area, BorderLayout.CENTER);
        area.addComponentListener(new ComponentAdapter()
        {
            public void componentResized(ComponentEvent e)
            {
                for (ChartListener l : new ArrayList<ChartListener>(listeners))
                    l.chartAreaChanged(new ChartAreaEvent(IlvChart.this));
            }
        });
    }

    public Area getChartArea()
    {
        return area;
    }

    public IlvAxis getYAxis()
    {
        return yAxis;
    }

    public void addChartListener(ChartListener l)
    {
        listeners.add(l);
    }
}
