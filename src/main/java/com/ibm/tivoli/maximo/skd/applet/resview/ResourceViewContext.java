package com.ibm.tivoli.maximo.skd.applet.resview;

import com.ibm.tivoli.maximo.skd.applet.graphic.grid.SKDNonWorkingHourGrid;

import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvTimeScrollController;
import ilog.views.gantt.scale.IlvTimeScale;

/**
 * What a resource view shares with the Gantt view above it: its chart, grid, time scale and the
 * controller that scrolls them together.
 */
public interface ResourceViewContext {

	/**
	 * As in DefaultResourceViewContext, a part that has not been set yet may come back null.
	 */
	public IlvGanttChart getGanttChart();

	public SKDNonWorkingHourGrid getNonWorkingHourGrid();

	public IlvTimeScale getTimeScale();

	public IlvTimeScrollController getTimeScrollController();
}
