/*
 * Describes one Gantt property: its name and editable title, its length, scale and data type,
 * flags for display, filtering and sorting, text direction, and applink lookups keyed by applink
 * name.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.util.HashMap;

public interface IMXGanttPropertyInfo
{
	public String getPropertyName();
	public String getTitle();
	public void setTitle(String title);
	public String getAttrName(String attributeName);
	public int getLength();
	public int getScale();
	public int getDataType();
	public boolean isInternal();
	public boolean isNumeric();
	public boolean isFilterable();
	public boolean showTable();
	public boolean hasApplink();
	public HashMap<String,String> getApplinkAppList(String applinkName);
	public String getApplinkObject(String applinkName);
	public boolean isAlwaysVisible();
	public String getTextDirection();
	public boolean canBeSorted();
}
