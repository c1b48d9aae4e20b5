package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.model.general.IlvGeneralActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import psdi.mbo.MboRemote;
import psdi.txn.MXTransaction;

/**
 * Reads the activities of a project from an object (work orders, PMs) into the scheduler tables
 * and the model, and writes their changes back to it.
 */
public interface ActivityDataManager
{
	/**
	 * The abstract base reads the user, project and object name from this context, so it is set
	 * before the other calls.
	 */
	public void setDataManagerContext(DataManagerContext context);

	/** The number of activities the queries (object name -> where clauses) would add. */
	public int activityRecordCount(HashMap<String, ArrayList<String>> queryMap) throws SchedulerException;

	/**
	 * Adds to the scheduler tables the activities that activityRecordCount counts for the same
	 * query map.
	 */
	public void populateActivities(HashMap<String, ArrayList<String>> queryMap) throws SchedulerException;

	public void populateActivityPropertyDetails() throws SchedulerException;

	public void initializeActivity(MXActivity activity, String objectName, MboRemote mboObject) throws SchedulerException;

	/**
	 * There are two overloads: one reads from the object's record, the other from the model
	 * already built.
	 */
	public void loadActivity(MXActivity activity, String objectName, MboRemote mboObject) throws SchedulerException;

	public void loadActivity(MXActivity activity, String objectName, MXGanttModel model) throws SchedulerException;

	/** The children of the activity in the order the object keeps them, or null for no order. */
	public List<IlvActivity> sortActivityChildren(IlvActivity activity, String objectName, MXGanttModel model) throws SchedulerException;

	public void saveActivities(IlvGeneralActivity activity) throws SchedulerException;

	/** Writes the changed scheduler activity back to its record, in the transaction. */
	public void applyActivityChange(MboRemote activityMboRemote, MXTransaction txn) throws SchedulerException;

	/**
	 * Copies this object's data from the original project into the context's project.
	 */
	public void duplicateProjectData(String originalProjectId) throws SchedulerException;

	/**
	 * Removes this object's data for the context's project.
	 */
	public void deleteProjectData() throws SchedulerException;

	/** The number of changed records beside the scheduler activities that a commit writes. */
	public int getAsyncCount() throws SchedulerException;
}
