package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;

/**
 * An extension class of the viewer, ordered by name.
 */
public class SKDViewerAppletExtensionInfo implements Comparable<SKDViewerAppletExtensionInfo>, Serializable
{
	private String name = null;
	private String className = null;

	public void setName(String name)
	{
		this.name = name;
	}

	public void setClassName(String className)
	{
		this.className = className;
	}

	public int compareTo(SKDViewerAppletExtensionInfo other)
	{
		// String.valueOf turns a null name into "null" rather than throwing, so nameless
		// extensions compare equal.
		return String.valueOf(name).compareTo(String.valueOf(other.name));
	}

	public String getClassName()
	{
		return className;
	}
}
