/*
 * Keeps the four shared objects in plain mutable fields, so the Gantt view can set them one at a
 * time and resource views read them through the ResourceViewContext interface.
 */
package com.ibm.tivoli.maximo.skd.applet.resview;

import com.ibm.tivoli.maximo.skd.applet.graphic.grid.SKDNonWorkingHourGrid;

import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvTimeScrollController;
import ilog.views.gantt.scale.IlvTimeScale;

/**
 * The context that the Gantt view fills for its resource views.
 */
public class DefaultResourceViewContext implements ResourceViewContext {

	/**
	 * Each field is null until its setter runs, and a reader asking too early gets null rather
	 * than an error.
	 */
	private IlvGanttChart ganttChart;
	private SKDNonWorkingHourGrid nonWorkingHourGrid;
	private IlvTimeScale timeScale;
	private IlvTimeScrollController timeScrollController;

	public IlvGanttChart getGanttChart() {
		return ganttChart;
	}

	/**
	 * The setters accept null and neither check nor adjust the other fields, so a caller swapping
	 * the chart must also set a matching scale, grid and controller.
	 */
	public void setGanttChart(IlvGanttChart ganttChart) {
		this.ganttChart = ganttChart;
	}

	public SKDNonWorkingHourGrid getNonWorkingHourGrid() {
		return nonWorkingHourGrid;
	}

	public void setNonWorkingHourGrid(SKDNonWorkingHourGrid nonWorkingHourGrid) {
		this.nonWorkingHourGrid = nonWorkingHourGrid;
	}

	public IlvTimeScale getTimeScale() {
		return timeScale;
	}

	public void setTimeScale(IlvTimeScale timeScale) {
		this.timeScale = timeScale;
	}

	public IlvTimeScrollController getTimeScrollController() {
		return timeScrollController;
	}

	public void setTimeScrollController(IlvTimeScrollController timeScrollController) {
		this.timeScrollController = timeScrollController;
	}
}
