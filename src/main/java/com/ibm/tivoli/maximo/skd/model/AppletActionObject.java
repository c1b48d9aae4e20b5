package com.ibm.tivoli.maximo.skd.model;

import java.io.Serializable;

/**
 * An action of the viewer sent to the server: the project, the action's object, and whether the
 * changes are saved before the action runs.
 */
public class AppletActionObject implements Serializable
{
	private String projectId = null;
	/**
	 * The whole object serializes only if this object is serializable too.
	 */
	private Object actionObject = null;
	/**
	 * False until the constructor or saveNeededBeforeAction sets it.
	 */
	private boolean saveNeededBeforeAction = false;

	public String getProjectId()
	{
		return projectId;
	}

	public Object getActionObject()
	{
		return actionObject;
	}

	public boolean isSaveNeededBeforeAction()
	{
		return saveNeededBeforeAction;
	}

	public AppletActionObject(String projectId, Object actionObject, boolean saveNeededBeforeAction)
	{
		this.projectId = projectId;
		this.actionObject = actionObject;
		this.saveNeededBeforeAction = saveNeededBeforeAction;
	}

	/** An empty action object that the viewer fills before it sends it. */
	public AppletActionObject()
	{
	}

	public void setProjectId(String projectId)
	{
		this.projectId = projectId;
	}

	public void setActionObject(Object actionObject)
	{
		this.actionObject = actionObject;
	}

	/**
	 * Sets the flag that isSaveNeededBeforeAction reads.
	 */
	public void saveNeededBeforeAction(boolean saveNeededBeforeAction)
	{
		this.saveNeededBeforeAction = saveNeededBeforeAction;
	}
}
