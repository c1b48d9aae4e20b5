package com.ibm.tivoli.maximo.skd.applet;

import ilog.views.gantt.IlvHierarchyChart;
import ilog.views.gantt.property.IlvStringProperty;
import ilog.views.gantt.swing.IlvStringColumn;

/**
 * The start or end column of the activity table: the time in the user's format, edited with the
 * viewer's date editors.
 */
public class CustomDateStringColumn extends IlvStringColumn {

	public CustomDateStringColumn(Object header, IlvStringProperty property, Object identifier) {
		super(header, property, identifier);
	}

	public IlvHierarchyChart getGanttConfig() {
		// Gives the chart this column belongs to under a public name.
		return getGanttConfiguration();
	}
}
