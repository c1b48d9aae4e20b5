package com.ibm.tivoli.maximo.skd.applet;

import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;

import ilog.views.chart.data.IlvDataSet;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvScheduleChart;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The load of the selected resources over time, with their availability: one while the project
 * works, none during its non-working periods. The chart's area starts where the Gantt chart's
 * sheet does, so that times line up.
 */
public class SKDResourceLoadAndAvailabilityChart extends ilog.views.schedule.IlvScheduleDataChart {

	private static final long serialVersionUID = 1L;

	private AppletGanttModel appletGanttModel;

	public SKDResourceLoadAndAvailabilityChart(IlvScheduleChart scheduleChart, IlvGanttChart ganttChart) {
		super(scheduleChart);
		// The Gantt chart's visible interval is taken once, at construction.
		setVisibleInterval(ganttChart.getVisibleTime(), ganttChart.getVisibleDuration());
	}

	public void setAppletGanttModel(AppletGanttModel appletGanttModel) {
		this.appletGanttModel = appletGanttModel;
		repaint();
	}

	/**
	 * The load of each resource, then the availability: 1 from the start of the visible interval,
	 * 0 from each non-working period's start and 1 again from its end.
	 */
	public List<IlvDataSet> getDataSets() {
		List<IlvDataSet> sets = new ArrayList<IlvDataSet>(super.getDataSets());
		// With no model yet, only the load sets are shown.
		List<Date> periods = appletGanttModel == null ? null : appletGanttModel.getMergedWorkPeriod();
		if (periods != null) {
			// The dates come as start and end pairs; an odd last date is ignored.
			int pairs = periods.size() / 2;
			double[] x = new double[2 * pairs + 1];
			double[] y = new double[2 * pairs + 1];
			// The first point sits at the visible start, so availability is 1 before the first
			// non-working period. For example, periods s1, e1, s2, e2 give x = visible start, s1,
			// e1, s2, e2 and y = 1, 0, 1, 0, 1.
			x[0] = getVisibleTime().getTime();
			y[0] = 1;
			for (int i = 0; i < pairs; i++) {
				x[2 * i + 1] = periods.get(2 * i).getTime();
				y[2 * i + 1] = 0;
				x[2 * i + 2] = periods.get(2 * i + 1).getTime();
				y[2 * i + 2] = 1;
			}
			sets.add(new IlvDataSet(SKDUtility.getSKDUtility().getMessage("availability"), x, y));
		}
		return sets;
	}
}
