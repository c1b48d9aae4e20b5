package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.model.general.IlvGeneralConstraint;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.util.logging.MXLogger;

/**
 * The base of the constraint data managers: the context they work in, and nothing kept beside
 * the scheduler tables when constraints are saved.
 */
public abstract class AbstractConstraintDataManager implements ConstraintDataManager
{
	/**
	 * Must be set through setDataManagerContext first. The getters below read it and fail while it
	 * is null.
	 */
	private DataManagerContext context = null;

	public void setDataManagerContext(DataManagerContext context)
	{
		this.context = context;
	}

	public UserInfo getUserInfo()
	{
		return context.getUserInfo();
	}

	public MboRemote getProjectMbo()
	{
		return context.getProjectMbo();
	}

	public String getObjectName()
	{
		return context.getObjectName();
	}

	public MXLogger getSqlLogger()
	{
		return context.getSqlLogger();
	}

	/**
	 * Empty default, so a subclass whose object keeps nothing outside the scheduler tables need
	 * not override it.
	 */
	public void saveConstraints(IlvGeneralConstraint constraint) throws SchedulerException
	{
	}
}
