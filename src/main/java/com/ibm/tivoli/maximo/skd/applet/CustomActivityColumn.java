package com.ibm.tivoli.maximo.skd.applet;

import ilog.views.gantt.IlvHierarchyNode;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.swing.IlvJTableColumn;

/**
 * A column of the activity table that shows one of the activities' properties, named by the
 * project's configuration; the column's identifier is the property's name.
 */
public class CustomActivityColumn extends IlvJTableColumn {

	private String propertyName;
	private boolean hasAppLink = false;

	public CustomActivityColumn(String title, String propertyName) {
		// The property name is also the column's identifier. setPropertyName later changes the
		// value shown but not the identifier.
		super(title, propertyName);
		this.propertyName = propertyName;
	}

	public void setPropertyName(String propertyName) {
		this.propertyName = propertyName;
	}

	public String getPropertyName() {
		return propertyName;
	}

	public void setHasAppLink(boolean hasAppLink) {
		this.hasAppLink = hasAppLink;
	}

	public boolean hasAppLink() {
		return hasAppLink;
	}

	/** The column's place in the table, or -1 before it is added. */
	public int getColumnIndex() {
		// Stays -1 until the column belongs to a table.
		return getTable() == null ? -1 : getTable().getColumnIndex(this);
	}

	public Object getValue(IlvHierarchyNode node) {
		if (node instanceof IlvGeneralActivity)
			return ((IlvGeneralActivity) node).getProperty(propertyName);
		return null;
	}
}
