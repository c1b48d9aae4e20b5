/*
 * Stores the five values that DataManagerContext exposes in plain fields, with one setter for each
 * getter. The setters keep the references they are given without any check, and nothing is
 * synchronized, so a getter called before its setter returns null.
 */
package com.ibm.tivoli.maximo.skd.service;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.util.logging.MXLogger;

/**
 * The context the scheduler service hands each data manager it makes.
 */
public class DefaultDataManagerContext implements DataManagerContext
{
	/**
	 * All five fields start null, and only their setters change them.
	 */
	private UserInfo userInfo = null;
	private MboRemote projectMbo = null;
	private String objectName = null;
	private MXLogger logger = null;
	private MXLogger sqlLogger = null;

	public UserInfo getUserInfo()
	{
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo)
	{
		this.userInfo = userInfo;
	}

	public MboRemote getProjectMbo()
	{
		return projectMbo;
	}

	public void setProjectMbo(MboRemote projectMbo)
	{
		this.projectMbo = projectMbo;
	}

	public String getObjectName()
	{
		return objectName;
	}

	public void setObjectName(String objectName)
	{
		this.objectName = objectName;
	}

	public MXLogger getLogger()
	{
		return logger;
	}

	public void setLogger(MXLogger logger)
	{
		this.logger = logger;
	}

	public MXLogger getSqlLogger()
	{
		return sqlLogger;
	}

	public void setSqlLogger(MXLogger sqlLogger)
	{
		this.sqlLogger = sqlLogger;
	}
}
