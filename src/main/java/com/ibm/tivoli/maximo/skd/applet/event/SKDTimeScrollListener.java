/*
 * Mirrors the schedule chart's visible time window into the shared GanttConfigManager's pending
 * changes, then applies them. Whenever either the start or the duration changes, both the start
 * time and the visible interval are stored in milliseconds. It does nothing when no
 * pending-changes object exists.
 */
package com.ibm.tivoli.maximo.skd.applet.event;

import com.ibm.tivoli.maximo.skd.applet.model.config.GanttConfigManager;

import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.event.TimeChangedEvent;
import ilog.views.gantt.event.TimeScrollListener;
import ilog.views.gantt.event.VisibleDurationChangedEvent;
import ilog.views.gantt.event.VisibleTimeChangedEvent;

public class SKDTimeScrollListener implements TimeScrollListener {

	private IlvScheduleChart scheduleChart = null;
	
	public SKDTimeScrollListener(IlvScheduleChart scheduleChart)
	{
		this.scheduleChart = scheduleChart;
	}

	public void visibleTimeChanged(VisibleTimeChangedEvent evt) 
	{
		GanttConfigManager configManager = GanttConfigManager.getGanttConfigManager();
		if(configManager.getGanttConfigChanges() == null)
			return;
		// The new start comes from the event, while the interval is read back from the chart, so
		// the two stored values stay paired.
		long startDate = evt.getTime().getTime();
		configManager.getGanttConfigChanges().setVisibleStartTime(startDate);
		configManager.getGanttConfigChanges().setVisibleInterval(scheduleChart.getVisibleDuration().getMillis());
		configManager.applyChanges();
	}

	public void visibleDurationChanged(VisibleDurationChangedEvent evt) 
	{
		GanttConfigManager configManager = GanttConfigManager.getGanttConfigManager();
		if(configManager.getGanttConfigChanges() == null)
			return;
		// Here it is the reverse: the start is read from the chart and the interval from the
		// event.
		long startDate = scheduleChart.getVisibleTime().getTime();
		configManager.getGanttConfigChanges().setVisibleStartTime(startDate);
		configManager.getGanttConfigChanges().setVisibleInterval(evt.getDuration().getMillis());
		configManager.applyChanges();
	}

	/**
	 * Changes to the chart's minimum and maximum visible times are not recorded.
	 */
	public void minVisibleTimeChanged(TimeChangedEvent evt) 
	{
	}

	public void maxVisibleTimeChanged(TimeChangedEvent evt) 
	{
	}

}
