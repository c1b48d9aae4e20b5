/*
 * A serializable bean that describes one resource view through its name, title, class name,
 * tooltip, icon name and a position index. It is exposed through ISKDResourceViewInfo, and
 * SKDResourceViewInfoIndexComparator sorts views by that index.
 */
package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;

/**
 * A resource view offered in the viewer.
 */
public class SKDResourceViewInfo implements ISKDResourceViewInfo, Serializable
{
	private String name = null;
	private String title = null;
	private String className = null;
	/**
	 * The index defaults to 0 until setIndex runs, so views left unset all compare as equal under
	 * SKDResourceViewInfoIndexComparator.
	 */
	private int index = 0;
	private String toolTip = null;
	private String iconName = null;

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getClassName()
	{
		return className;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public int getIndex()
	{
		return index;
	}

	public void setIndex(int index)
	{
		this.index = index;
	}

	public String getToolTip()
	{
		return toolTip;
	}

	public void setToolTip(String toolTip)
	{
		this.toolTip = toolTip;
	}

	public String getIconName()
	{
		return iconName;
	}

	public void setIconName(String iconName)
	{
		this.iconName = iconName;
	}
}
