// Stand-in for outside code: a Swing Gantt/chart rendering library that no package registry serves.
// A chart over time of the load of the resources selected in a schedule chart: for each, a data
// set of how many of its reservations' activities run at each time, drawn as steps over the
// visible interval under a time scale.
package ilog.views.schedule;

import ilog.views.chart.IlvChart;
import ilog.views.chart.IlvDisplayPoint;
import ilog.views.chart.data.IlvDataSet;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvDuration;
import ilog.views.gantt.IlvGanttModel;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.graphic.grid.IlvWeekendGrid;
import ilog.views.gantt.scale.IlvGanttTimeScale;
import ilog.views.gantt.scale.IlvTimeScale;
import ilog.views.schedule.interactor.IlvScheduleInfoViewInteractor;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.swing.JComponent;
import javax.swing.ToolTipManager;

public class IlvScheduleDataChart extends IlvChart
{
    private static final Color[] COLORS = { new Color(0x33, 0x66, 0xcc), new Color(0xcc, 0x66, 0x00), new Color(0x00, 0x99, 0x66), new Color(0x99, 0x33, 0x99) };

    private final IlvScheduleChart scheduleChart;
    private IlvGanttModel model;
    private Date visibleTime = new Date();
    private IlvDuration visibleDuration = new IlvDuration(7 * IlvDuration.ONE_DAY.getMillis());
    private final IlvTimeScale timeScale = new IlvGanttTimeScale();
    private IlvScheduleInfoViewInteractor interactor;
    private final Plot plot = new Plot();

    public IlvScheduleDataChart(IlvScheduleChart scheduleChart)
    {
        this.scheduleChart = scheduleChart;
        getChartArea().setLayout(new BorderLayout());
        getChartArea().add(timeScale, BorderLayout.NORTH);
        getChartArea().add(plot, BorderLayout.CENTER);
        timeScale.setChart(null);
        ToolTipManager.sharedInstance().registerComponent(plot);
        scheduleChart.getTable().getSelectionModel().addListSelectionListener(e -> repaint());
    }

    public IlvScheduleChart getScheduleChart()
    {
        return scheduleChart;
    }

    /** The model set on this chart, else the schedule chart's. */
    public IlvGanttModel getGanttModel()
    {
        return model != null ? model : scheduleChart.getGanttModel();
    }

    public void setGanttModel(IlvGanttModel model)
    {
        this.model = model;
        repaint();
    }

    public IlvTimeScale getTimeScale()
    {
        return timeScale;
    }

    /**
     * Empty in this stub, so the given grid is never drawn; the library's chart draws it behind
     * the plotted data.
     */
    public void setXGrid(IlvWeekendGrid grid)
    {
    }

    /**
     * Only the last interactor is kept here, as a later call replaces the earlier one, whereas the
     * library's chart keeps every interactor added.
     */
    public void addInteractor(IlvScheduleInfoViewInteractor interactor)
    {
        this.interactor = interactor;
    }

    public Date getVisibleTime()
    {
        return visibleTime;
    }

    public void setVisibleTime(Date time)
    {
        visibleTime = time;
        repaint();
    }

    public IlvDuration getVisibleDuration()
    {
        return visibleDuration;
    }

    public void setVisibleInterval(Date time, IlvDuration duration)
    {
        visibleTime = time;
        visibleDuration = duration;
        repaint();
    }

    /** Shows the Gantt chart's visible interval, so that times line up with its sheet. */
    public void syncXAxis(ilog.views.gantt.IlvGanttChart ganttChart)
    {
        setVisibleInterval(ganttChart.getVisibleTime(), ganttChart.getVisibleDuration());
    }

    /** The resources whose load is drawn: the selected rows of the schedule chart, or all. */
    protected List<IlvResource> getResources()
    {
        List<IlvResource> list = new ArrayList<IlvResource>();
        for (IlvResource r : scheduleChart.getSelectedResources())
            list.add(r);
        IlvGanttModel model = getGanttModel();
        if (list.isEmpty() && model != null)
            for (int i = 0; i < scheduleChart.getRowCount(); i++)
                if (scheduleChart.getRow(i) != model.getRootResource())
                    list.add((IlvResource) scheduleChart.getRow(i));
        return list;
    }

    /** The load of each resource drawn: at each start or end of one of its activities, how many run. */
    public List<IlvDataSet> getDataSets()
    {
        List<IlvDataSet> sets = new ArrayList<IlvDataSet>();
        IlvGanttModel model = getGanttModel();
        if (model == null)
            return sets;
        for (IlvResource resource : getResources())
        {
            TreeMap<Long, Integer> steps = new TreeMap<Long, Integer>();
            for (Iterator i = model.reservationIterator(resource); i.hasNext();)
            {
                IlvActivity a = ((IlvReservation) i.next()).getActivity();
                steps.merge(a.getStartTime().getTime(), 1, Integer::sum);
                steps.merge(a.getEndTime().getTime(), -1, Integer::sum);
            }
            double[] x = new double[steps.size()];
            double[] y = new double[steps.size()];
            int n = 0, load = 0;
            for (java.util.Map.Entry<Long, Integer> e : steps.entrySet())
            {
                load += e.getValue();
                x[n] = e.getKey();
                y[n++] = load;
            }
            sets.add(new IlvDataSet(resource.getName(), x, y));
        }
        return sets;
    }

    private class Plot extends JComponent
    {
        private double pxPerMilli()
        {
            return getWidth() / (double) Math.max(1, visibleDuration.getMillis());
        }

        protected void paintComponent(Graphics g)
        {
            g.setColor(Color.white);
            g.fillRect(0, 0, getWidth(), getHeight());
            List<IlvDataSet> sets = getDataSets();
            double max = 1;
            for (IlvDataSet s : sets)
                for (int i = 0; i < s.getDataCount(); i++)
                    max = Math.max(max, s.getYData(i));
            getYAxis().getDataRange().max = max;
            double k = pxPerMilli();
            int c = 0;
            for (IlvDataSet s : sets)
            {
                g.setColor(COLORS[c++ % COLORS.length]);
                for (int i = 0; i < s.getDataCount(); i++)
                {
                    int x1 = (int) ((s.getXData(i) - visibleTime.getTime()) * k);
                    int x2 = i + 1 < s.getDataCount() ? (int) ((s.getXData(i + 1) - visibleTime.getTime()) * k) : x1;
                    int h = (int) (s.getYData(i) / max * (getHeight() - 10));
                    g.drawRect(x1, getHeight() - h, Math.max(0, x2 - x1), h);
                }
                g.drawString(s.getName(), 4, 12 * c);
            }
        }

        public String getToolTipText(MouseEvent e)
        {
            if (interactor == null)
                return null;
            double t = visibleTime.getTime() + e.getX() / pxPerMilli();
            for (IlvDataSet s : getDataSets())
                for (int i = 0; i + 1 < s.getDataCount(); i++)
                    if (s.getXData(i) <= t && t < s.getXData(i + 1) && s.getYData(i) > 0)
                        return interactor.infoText(new IlvDisplayPoint(s, i));
            return null;
        }
    }
}
