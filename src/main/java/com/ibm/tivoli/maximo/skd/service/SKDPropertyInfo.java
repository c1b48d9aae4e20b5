/*
 * Holds one property row. Every field is set once by the package-private constructor, which
 * SKDDD.reload calls with the columns in its select order, and there are no setters.
 * getApplinkAppList hands out the internal list itself, so changes to it show up in the cached
 * dictionary.
 */
package com.ibm.tivoli.maximo.skd.service;

import java.util.ArrayList;
import java.util.List;

/**
 * A property of a scheduler object (a row of SKDPROPERTY): the attribute it is read from, the
 * column of the scheduler table it is kept in, its title and how the viewer shows it.
 */
public class SKDPropertyInfo
{
	private String SKDObjectName = null;
	private String objectName = null;
	private String propertyName = null;
	private String attrName = null;
	private String SKDAttrName = null;
	private String title = null;
	private boolean persistent = false;
	private boolean internal = false;
	private boolean showTable = false;
	private boolean filterable = false;
	/**
	 * Taken from the propertyorder column, which also decides the order in which SKDDD keeps the
	 * properties.
	 */
	private int order = 0;
	private boolean canBeSorted = false;
	private boolean alwaysVisible = false;
	private String applinkObject = null;
	/**
	 * Empty, not null, when the applinkapps column is null or holds no names.
	 */
	private List<String> applinkAppList = new ArrayList<String>();

	public String getSKDObjectName()
	{
		return SKDObjectName;
	}

	public String getObjectName()
	{
		return objectName;
	}

	public String getPropertyName()
	{
		return propertyName;
	}

	public String getAttrName()
	{
		return attrName;
	}

	public String getSKDAttrName()
	{
		return SKDAttrName;
	}

	public String getTitle()
	{
		return title;
	}

	public boolean isPersistent()
	{
		return persistent;
	}

	public boolean isInternal()
	{
		return internal;
	}

	public boolean showTable()
	{
		return showTable;
	}

	public boolean isFilterable()
	{
		return filterable;
	}

	public int getOrder()
	{
		return order;
	}

	public boolean canBeSorted()
	{
		return canBeSorted;
	}

	public boolean isAlwaysVisible()
	{
		return alwaysVisible;
	}

	public String getApplinkObject()
	{
		return applinkObject;
	}

	public List<String> getApplinkAppList()
	{
		return applinkAppList;
	}

	SKDPropertyInfo(String skdObjectName, String objectName, String propertyName, String attrName, String skdAttrName, String title,
			boolean persistent, boolean internal, boolean showTable, boolean filterable, int order, boolean canBeSorted,
			boolean alwaysVisible, String applinkObject, String applinkApps)
	{
		this.SKDObjectName = skdObjectName;
		this.objectName = objectName;
		this.propertyName = propertyName;
		this.attrName = attrName;
		this.SKDAttrName = skdAttrName;
		this.title = title;
		this.persistent = persistent;
		this.internal = internal;
		this.showTable = showTable;
		this.filterable = filterable;
		this.order = order;
		this.canBeSorted = canBeSorted;
		this.alwaysVisible = alwaysVisible;
		this.applinkObject = applinkObject;
		// Splits on commas, trims each part, drops empty parts and upper-cases the rest: "
		// wotrack, ,plans" gives [WOTRACK, PLANS].
		if (applinkApps != null)
			for (String app : applinkApps.split(","))
				if (app.trim().length() > 0)
					applinkAppList.add(app.trim().toUpperCase());
	}

	public boolean hasApplink()
	{
		// True only when there is both an applink object and at least one app name; an object with
		// an empty app list gives false.
		return applinkObject != null && !applinkAppList.isEmpty();
	}
}
