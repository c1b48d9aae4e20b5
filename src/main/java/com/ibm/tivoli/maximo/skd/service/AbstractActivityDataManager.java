/*
 * Base for activity data managers. It keeps the DataManagerContext given to setDataManagerContext
 * and exposes that context's user info, project record, object name and SQL logger. It supplies
 * empty or zero defaults for the steps a manager may not need. activityRecordCount,
 * populateActivities and populateActivityPropertyDetails are left for each subclass to implement.
 */
package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.util.List;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.txn.MXTransaction;
import psdi.util.logging.MXLogger;

/**
 * The base of the activity data managers: the context they work in, and what a manager does when
 * its object needs nothing of a step (no initialization, no own order of children, nothing kept
 * beside the scheduler tables).
 */
public abstract class AbstractActivityDataManager implements ActivityDataManager
{
	/**
	 * Stays null until setDataManagerContext runs, and every getter below dereferences it, so
	 * calling any getter first throws a NullPointerException.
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

	public void initializeActivity(MXActivity activity, String objectName, MboRemote mboObject) throws SchedulerException
	{
	}

	public void loadActivity(MXActivity activity, String objectName, MboRemote mboObject) throws SchedulerException
	{
	}

	public void loadActivity(MXActivity activity, String objectName, MXGanttModel model) throws SchedulerException
	{
	}

	public List<IlvActivity> sortActivityChildren(IlvActivity activity, String objectName, MXGanttModel model) throws SchedulerException
	{
		// Returning null tells the caller this manager imposes no order of its own on the
		// children.
		return null;
	}

	public void saveActivities(IlvGeneralActivity activity) throws SchedulerException
	{
	}

	public void applyActivityChange(MboRemote activityMboRemote, MXTransaction txn) throws SchedulerException
	{
	}

	public void duplicateProjectData(String originalProjectId) throws SchedulerException
	{
	}

	public void deleteProjectData() throws SchedulerException
	{
	}

	public int getAsyncCount() throws SchedulerException
	{
		// Returns 0 because, by default, a commit writes no changed records besides the scheduler
		// activities.
		return 0;
	}
}
