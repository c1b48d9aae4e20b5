package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;

/**
 * An action of the viewer on a scheduler object: the class that runs it on the server and the
 * class that the viewer calls.
 */
public class SKDActionInfo implements Serializable
{
	private String objectName = null;
	private String SKDObjectName = null;
	private String actionName = null;
	private String appletClassName = null;
	/**
	 * skdClassName holds the fully qualified name given to Class.forName.
	 */
	private String skdClassName = null;
	private String title = null;
	/**
	 * uid stays 0 until setUid runs.
	 */
	private int uid = 0;

	public String getObjectName()
	{
		return objectName;
	}

	public void setObjectName(String objectName)
	{
		this.objectName = objectName;
	}

	public String getSKDObjectName()
	{
		return SKDObjectName;
	}

	public void setSKDObjectName(String SKDObjectName)
	{
		this.SKDObjectName = SKDObjectName;
	}

	public String getActionName()
	{
		return actionName;
	}

	public void setActionName(String actionName)
	{
		this.actionName = actionName;
	}

	public String getAppletClassName()
	{
		return appletClassName;
	}

	public void setAppletClassName(String appletClassName)
	{
		this.appletClassName = appletClassName;
	}

	public String getSkdClassName()
	{
		return skdClassName;
	}

	public void setSkdClassName(String skdClassName)
	{
		this.skdClassName = skdClassName;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public int getUid()
	{
		return uid;
	}

	public void setUid(int uid)
	{
		this.uid = uid;
	}

	/**
	 * The class that runs the action on the server.
	 */
	public Class getSKDActionClass() throws ClassNotFoundException
	{
		// Loads and initializes the class through this class's loader; a null name throws
		// NullPointerException, an unknown one ClassNotFoundException.
		return Class.forName(skdClassName);
	}
}
