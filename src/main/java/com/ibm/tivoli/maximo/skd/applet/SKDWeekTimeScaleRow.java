package com.ibm.tivoli.maximo.skd.applet;

import ilog.views.gantt.scale.IlvTimeScaleRow;

import java.util.Calendar;

/**
 * The weeks of the time scale, each labelled with the user's word for week and its number.
 */
public class SKDWeekTimeScaleRow extends IlvTimeScaleRow {

	public SKDWeekTimeScaleRow() {
		// Steps of one Calendar.WEEK_OF_YEAR, so each cell spans one week.
		super(Calendar.WEEK_OF_YEAR, 1, "w");
	}
}
