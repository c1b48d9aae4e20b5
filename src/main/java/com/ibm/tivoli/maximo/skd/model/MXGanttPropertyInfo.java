/*
 * Describes one viewer column as a plain bean: scalar settings with a getter and setter each, plus
 * three maps keyed by object name (the attribute to read, the application link's target object,
 * and its list of applications), so one property can be read from differently named attributes on
 * different objects.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;
import java.util.HashMap;

/**
 * One property shown in the viewer: its name and title, the attribute it is read from on each
 * object, its type and formatting, the viewer settings and its application links.
 */
public class MXGanttPropertyInfo implements IMXGanttPropertyInfo, Serializable
{
	private String propertyName = null;
	private String title = null;
	/**
	 * Object name to attribute name; setAttrName overwrites an earlier entry for the same object,
	 * and getAttrName returns null for an object never set, e.g. after setAttrName("WORKORDER",
	 * "X"), getAttrName("WORKORDER") is "X" and getAttrName("PM") is null.
	 */
	private HashMap<String, String> attrNames = new HashMap<String, String>();
	private int length = 0;
	private int scale = 0;
	/**
	 * Stored and returned as given; this class gives the number no meaning, and it is 0 until
	 * setDataType is called.
	 */
	private int dataType = 0;
	private boolean internal = false;
	private boolean numeric = false;
	private boolean filterable = false;
	private boolean showTable = false;
	private boolean applink = false;
	private boolean alwaysVisible = false;
	private boolean canBeSorted = false;
	/**
	 * Starts at 0, so every property whose order is never set reports the same order.
	 */
	private int order = 0;
	private String textDirection = null;
	/**
	 * Object name to that object's application map; setApplinkAppList stores the given map itself,
	 * so later changes to it show through getApplinkAppList.
	 */
	private HashMap<String, HashMap<String, String>> applinkAppLists = new HashMap<String, HashMap<String, String>>();
	/**
	 * Object name to the object the link opens; like the other maps it keeps one entry per object
	 * name, the last one set winning.
	 */
	private HashMap<String, String> applinkObjects = new HashMap<String, String>();

	public String getPropertyName()
	{
		return propertyName;
	}

	public void setPropertyName(String propertyName)
	{
		this.propertyName = propertyName;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	/** The attribute the property is read from on the object. */
	public String getAttrName(String objectName)
	{
		return attrNames.get(objectName);
	}

	public void setAttrName(String objectName, String attributeName)
	{
		attrNames.put(objectName, attributeName);
	}

	public int getLength()
	{
		return length;
	}

	public void setLength(int length)
	{
		this.length = length;
	}

	public int getScale()
	{
		return scale;
	}

	public void setScale(int scale)
	{
		this.scale = scale;
	}

	public int getDataType()
	{
		return dataType;
	}

	public void setDataType(int dataType)
	{
		this.dataType = dataType;
	}

	public boolean isInternal()
	{
		return internal;
	}

	public void setInternal(boolean internal)
	{
		this.internal = internal;
	}

	public boolean isNumeric()
	{
		return numeric;
	}

	public void setNumeric(boolean numeric)
	{
		this.numeric = numeric;
	}

	public boolean isFilterable()
	{
		return filterable;
	}

	public void setFilterable(boolean filterable)
	{
		this.filterable = filterable;
	}

	public boolean showTable()
	{
		return showTable;
	}

	public void setShowTable(boolean showTable)
	{
		this.showTable = showTable;
	}

	public boolean hasApplink()
	{
		return applink;
	}

	public void setApplink(boolean applink)
	{
		this.applink = applink;
	}

	/**
	 * Returns null when no list was set for the object name.
	 */
	public HashMap<String, String> getApplinkAppList(String objectName)
	{
		return applinkAppLists.get(objectName);
	}

	public void setApplinkAppList(String objectName, HashMap<String, String> appList)
	{
		applinkAppLists.put(objectName, appList);
	}

	public String getApplinkObject(String objectName)
	{
		return applinkObjects.get(objectName);
	}

	public void setApplinkObject(String objectName, String applinkObject)
	{
		applinkObjects.put(objectName, applinkObject);
	}

	public boolean isAlwaysVisible()
	{
		return alwaysVisible;
	}

	public void setAlwaysVisible(boolean alwaysVisible)
	{
		this.alwaysVisible = alwaysVisible;
	}

	public String getTextDirection()
	{
		return textDirection;
	}

	public void setTextDirection(String textDirection)
	{
		this.textDirection = textDirection;
	}

	public boolean canBeSorted()
	{
		return canBeSorted;
	}

	public void setCanBeSorted(boolean canBeSorted)
	{
		this.canBeSorted = canBeSorted;
	}

	/** The place of the property among the viewer's columns. */
	public int getOrder()
	{
		return order;
	}

	public void setOrder(int order)
	{
		this.order = order;
	}
}
