package com.ibm.tivoli.maximo.script;

import java.util.List;

/**
 * A launch point of a script (SCRIPTLAUNCHPOINT): an OBJECT launch point runs the script on
 * the events of its object's records that OBJECTEVENT names, an ATTRIBUTE launch point runs it
 * when the value of its attribute is validated. It carries the script's variables with the
 * bindings that the launch point gives them (LAUNCHPOINTVARS).
 */
public class ScriptLaunchPointInfo
{
	/** OBJECTEVENT flags: the record is initialised, added, updated or deleted. */
	public static final int INIT = 1;
	/**
	 * Each event is its own bit, so OBJECTEVENT can combine them. For example, 6 is ADD | UPDATE,
	 * and both isOnMboAdd and isOnMboUpdate hold.
	 */
	public static final int ADD = 2;
	public static final int UPDATE = 4;
	public static final int DELETE = 8;

	private final String name;
	private final String type;
	private final String mboName;
	private final String attributeName;
	private final int objectEvent;
	/**
	 * The list is kept and handed out as given, so changes made through getParams reach this
	 * launch point.
	 */
	private final List<ScriptParamInfo> params;

	public ScriptLaunchPointInfo(String name, String type, String mboName, String attributeName, int objectEvent, List<ScriptParamInfo> params)
	{
		this.name = name;
		this.type = type;
		this.mboName = mboName;
		this.attributeName = attributeName;
		this.objectEvent = objectEvent;
		this.params = params;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public String getMboName()
	{
		return mboName;
	}

	public String getAttributeName()
	{
		return attributeName;
	}

	public boolean isOnMboInit()
	{
		// Any combination of other bits alongside INIT still counts as an init launch point.
		return (objectEvent & INIT) != 0;
	}

	public boolean isOnMboAdd()
	{
		return (objectEvent & ADD) != 0;
	}

	public boolean isOnMboUpdate()
	{
		return (objectEvent & UPDATE) != 0;
	}

	public boolean isOnMboDelete()
	{
		return (objectEvent & DELETE) != 0;
	}

	/**
	 * The script's variables as this launch point binds them.
	 */
	public List<ScriptParamInfo> getParams()
	{
		return params;
	}
}
