/*
 * Holds one user's pending Gantt edits for a scheduling project and writes them to the database.
 * addModelChanges gathers activity and constraint changes and starts over when a batch for another
 * project id arrives. saveModelChanges then updates SKDACTIVITY rows and inserts, flags or updates
 * SKDCONSTRAINT rows, moving each record set into one shared transaction that is saved and
 * committed at the end, and passes every handled item to its configured data managers. Separately,
 * setConfigChanges holds view settings that saveConfigChanges writes to the user's SKDGVPREF row.
 * currentProjectId is cleared only once neither kind of pending change remains, and setUserInfo
 * and setSKDAppService must be called before any save.
 */
package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.ActivityChange;
import com.ibm.tivoli.maximo.skd.model.ConstraintChange;
import com.ibm.tivoli.maximo.skd.model.GanttConfigChanges;
import com.ibm.tivoli.maximo.skd.model.GanttModelChanges;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.model.general.IlvGeneralActivity;
import ilog.views.gantt.model.general.IlvGeneralConstraint;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetInfo;
import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.txn.MXTransaction;
import psdi.util.BidiUtils;
import psdi.util.MXException;

/**
 * A remote object whose fields hold pending state for a single user, so every call on one instance
 * shares that state.
 */
public class SKDAppServiceBean extends UnicastRemoteObject implements
		SKDAppServiceBeanRemote
{
	/*
	 * Class Attributes
	 */
	private UserInfo userInfo = null;
	/**
	 * Supplies the error logger, data manager instances and their contexts; it is null until
	 * setSKDAppService is called, and the catch blocks of both save methods use it.
	 */
	private SKDAppService skdAppService = null;
	/**
	 * Accumulated activity and constraint edits; null means nothing is pending, which is exactly
	 * what hasModelChanges reports.
	 */
	private GanttModelChanges modelChanges = null;
	/**
	 * Project the pending model changes belong to, used as the query key for every row that
	 * saveModelChangesFromAction touches.
	 */
	private String currentProjectId = null;
	/**
	 * Latest view settings, replaced as a whole by setConfigChanges rather than merged.
	 */
	private GanttConfigChanges ganttConfigChanges = null;

	/**
	 * @throws RemoteException
	 */
	public SKDAppServiceBean() throws RemoteException
	{
		// Exports the object on the server's RMI port at construction, so it can take remote calls
		// as soon as it exists.
		super(MXServer.RMIPORT);
	}

	/**
	 * init
	 * 
	 * 
	 * @exception MXException
	 * @exception RemoteException
	 */
	public void init() throws MXException, RemoteException
	{
	}

	/**
	 * sets the user info used to access mbos
	 */
	void setUserInfo(UserInfo userInfo)
	{
		// Package-private setter; every query made through getMboSet runs as this user.
		this.userInfo = userInfo;
	}

	/**
	 * getUserInfo
	 * 
	 * 
	 * @return UserInfo
	 */
	public UserInfo getUserInfo()
	{
		return userInfo;
	}

	/**
	 * getSKDAppService
	 * 
	 * 
	 * @return SKDAppService
	 */
	public SKDAppService getSKDAppService()
	{
		return skdAppService;
	}

	/**
	 * setSKDAppService
	 * 
	 * 
	 * @param skdAppService
	 */
	public void setSKDAppService(SKDAppService skdAppService)
	{
		this.skdAppService = skdAppService;
	}

	/**
	 * get MboSet from the MXServer for a given user.
	 * 
	 * 
	 * @param mboObjectName
	 * @return MboSetRemote
	 * @exception MXException
	 * @exception RemoteException
	 */
	public MboSetRemote getMboSet(String mboObjectName) throws MXException,
			RemoteException
	{
		// Results depend on the user stored by setUserInfo, so that must be set before any query
		// here.
		return MXServer.getMXServer().getMboSet(mboObjectName, getUserInfo());
	}

	/**
	 * getMboSetInfo
	 * 
	 * 
	 * @param mboName
	 * @return MboSetInfo
	 * @exception MXException
	 * @exception RemoteException
	 */
	public MboSetInfo getMboSetInfo(String mboName) throws MXException,
			RemoteException
	{
		// Reads data dictionary metadata only; no user info takes part.
		return MXServer.getMXServer().getMaximoDD().getMboSetInfo(mboName);
	}

	/**
	 * addModelChanges
	 * 
	 * 
	 * @param newModelChanges
	 *            GanttModelChanges
	 * @exception MXException
	 * @exception RemoteException
	 */
	@Override
	public void addModelChanges(GanttModelChanges newModelChanges)
			throws MXException, RemoteException
	{
		// A null batch is ignored, and the pending changes stay as they were.
		if (newModelChanges == null)
		{
			return;
		}
		// The first batch creates the holder and tags it, and the shared project id, with that
		// batch's project.
		if (modelChanges == null)
		{
			modelChanges = new GanttModelChanges();
			modelChanges.setProjectId(newModelChanges.getProjectId());
			currentProjectId = newModelChanges.getProjectId();
		}
		String curProjectId = modelChanges.getProjectId();
		String newProjectId = newModelChanges.getProjectId();
		// A batch for another project drops everything pending for the previous one instead of
		// mixing them; for example, pending edits for project A are discarded when a batch for
		// project B arrives.
		if (!curProjectId.equals(newProjectId))
		{
			modelChanges = new GanttModelChanges();
			modelChanges.setProjectId(newModelChanges.getProjectId());
			currentProjectId = newModelChanges.getProjectId();
		}
		Iterator activityChangeIterator = newModelChanges
				.getActivitiesChanged();
		while (activityChangeIterator.hasNext())
		{
			ActivityChange activityChange = (ActivityChange) activityChangeIterator
					.next();
			IlvGeneralActivity activity = (IlvGeneralActivity) activityChange
					.getActivity();
			// Activities that carry a _DUMMY property are never queued; constraints are queued
			// without any such filter.
			if (activity.getProperty("_DUMMY") != null)
			{
				continue;
			}
			modelChanges.addActivityChange(activityChange);
		}
		Iterator constraintChangeIterator = newModelChanges
				.getConstraintsChanged();
		while (constraintChangeIterator.hasNext())
		{
			ConstraintChange constraintChange = (ConstraintChange) constraintChangeIterator
					.next();
			modelChanges.addConstraintChange(constraintChange);
		}
	}

	/**
	 * clearModelChanges
	 * 
	 * 
	 * @exception MXException
	 * @exception RemoteException
	 */
	@Override
	public void clearModelChanges() throws MXException, RemoteException
	{
		// The project id is kept while config changes are still pending, so it survives until both
		// kinds of change have been cleared.
		modelChanges = null;
		if (ganttConfigChanges == null)
		{
			currentProjectId = null;
		}
	}

	/**
	 * hasModelChanges
	 * 
	 * 
	 * @return boolean
	 * @exception MXException
	 * @exception RemoteException
	 */
	@Override
	public boolean hasModelChanges() throws MXException, RemoteException
	{
		// True whenever a holder exists, even if every activity in it was filtered out as a dummy.
		if (modelChanges != null)
		{
			return true;
		}
		return false;
	}

	/**
	 * saveModelChanges
	 * 
	 * 
	 * @exception MXException
	 * @exception RemoteException
	 */
	@Override
	public void saveModelChanges() throws MXException, RemoteException
	{
		// An ordinary save refuses to run while any pending activity has an action in progress.
		saveModelChangesFromAction(false);
	}

	/**
	 * @param saveBeforeAction
	 *            when true, activities with an action in progress do not
	 *            block the save
	 * @exception MXException
	 * @exception RemoteException
	 */
	public void saveModelChangesFromAction(boolean saveBeforeAction)
			throws MXException, RemoteException
	{
		// With nothing pending, the method returns without opening a transaction.
		if (modelChanges == null)
		{
			return;
		}
		try
		{
			Iterator activityIterator = modelChanges.getActivitiesChanged();
			boolean anyActivityHasActionInPrg = false;
			// The pre-scan runs only when saveBeforeAction is false. It skips null activities and
			// the ROOT activity in any letter case, treats a missing _ACTIONINPROGRESS as no
			// action, and stops at the first TRUE value.
			if (!saveBeforeAction)
			{
				while (activityIterator.hasNext())
				{
					ActivityChange activityChange = (ActivityChange) activityIterator
							.next();
					IlvGeneralActivity activity = (IlvGeneralActivity) activityChange
							.getActivity();
					if (activity == null
							|| activity.getID().equalsIgnoreCase("ROOT"))
					{
						continue;
					}
					Boolean actionInProgressBool = (Boolean) activity
							.getProperty("_ACTIONINPROGRESS");
					if (actionInProgressBool != null)
					{
						if (actionInProgressBool.booleanValue() == true)
						{
							anyActivityHasActionInPrg = true;
							break;
						}
					}
				}
			}
			if (anyActivityHasActionInPrg)
			{
				// Thrown inside the try block, so the catch below logs it and rethrows it wrapped
				// under the saveModifiedModelChanges key.
				throw new SchedulerException("actioninprogress");
			}
			// One transaction gathers every set changed below, so that all the row updates are
			// saved and committed together at the end.
			MXTransaction txn = MXServer.getMXServer().createMXTransaction();
			boolean projectDeleted = false;
			// The first exact match for the current project is handed to every data manager
			// context built while saving.
			MboSetRemote mboSetProjectRemote = getMboSet("SKDPROJECT");
			mboSetProjectRemote.setQbe("SKDPROJECTID", currentProjectId);
			mboSetProjectRemote.setQbeExactMatch(true);
			MboRemote mboProjectRemote = mboSetProjectRemote.getMbo(0);
			Iterator activityChangeIterator = modelChanges
					.getActivitiesChanged();
			while (activityChangeIterator.hasNext())
			{
				ActivityChange activityChange = (ActivityChange) activityChangeIterator
						.next();
				IlvGeneralActivity activity = (IlvGeneralActivity) activityChange
						.getActivity();
				if (activity.getID().equalsIgnoreCase("ROOT"))
				{
					continue;
				}
				String skdProjectId = currentProjectId;
				String objectName = (String) activity.getProperty("_OBJECTNAME");
				String refObjectName = (String) activity
						.getProperty("_REFOBJECTNAME");
				Long objectId = (Long) activity.getProperty("_OBJECTID");
				String id = activity.getID();
				// An exact-match query on five keys finds the stored row for this Gantt activity;
				// objectId + "" turns the Long into its text for the query.
				MboSetRemote skdActivitySet = getMboSet("SKDACTIVITY");
				skdActivitySet.setQbeExactMatch(true);
				skdActivitySet.setQbe("SKDPROJECTID", skdProjectId);
				skdActivitySet.setQbe("OBJECTNAME", objectName);
				skdActivitySet.setQbe("REFOBJNAME", refObjectName);
				skdActivitySet.setQbe("OBJECTID", objectId + "");
				skdActivitySet.setQbe("ID", id);
				MboRemote skdActivity = skdActivitySet.getMbo(0);
				// An activity with no stored row is skipped entirely, including the data manager
				// save.
				if (skdActivity == null)
				{
					continue;
				}
				// move the set into the shared transaction
				skdActivitySet.getMXTransaction().remove(skdActivitySet);
				// After removal from its own transaction, the set is attached to the shared one,
				// so the txn.save below writes these values.
				skdActivitySet.setMXTransaction(null);
				skdActivitySet.setMXTransaction(txn);
				skdActivity.setValue("STARTTIME", activity.getStartTime());
				skdActivity.setValue("ENDTIME", activity.getEndTime());
				// Duration is taken from the MXDURATION property, not computed from the start and
				// end times.
				skdActivity.setValue("DURATION", ((Double) activity
						.getProperty("MXDURATION")).doubleValue());
				skdActivity.setValue("MODIFIED", true);
				// Data managers receive each activity right after its row has been updated, and
				// before any constraint is processed.
				saveActivities(userInfo, mboProjectRemote, activity);
			}
			Iterator constraintChangeIterator = modelChanges
					.getConstraintsChanged();
			while (constraintChangeIterator.hasNext())
			{
				ConstraintChange constraintChange = (ConstraintChange) constraintChangeIterator
						.next();
				IlvGeneralConstraint constraint = (IlvGeneralConstraint) constraintChange
						.getConstraint();
				// OPERATION picks insert, remove or change. Any other value skips the database
				// step but still reaches saveConstraints at the end of the loop.
				String operation = (String) constraint.getProperty("OPERATION");
				if (operation.equalsIgnoreCase("CONSTRAINTINSERTED"))
				{
					MboSetRemote skdConstraintSet = getMboSet("SKDCONSTRAINT");
					skdConstraintSet.setQbeExactMatch(true);
					MboRemote skdConstraint = skdConstraintSet.add();
					IlvConstraintType cType = constraint.getType();
					// Maps the four Gantt constraint kinds to their stored names; any other type
					// leaves the empty string.
					String type = "";
					if (cType == IlvConstraintType.END_END)
					{
						type = "END_END";
					}
					else if (cType == IlvConstraintType.END_START)
					{
						type = "END_START";
					}
					else if (cType == IlvConstraintType.START_END)
					{
						type = "START_END";
					}
					else if (cType == IlvConstraintType.START_START)
					{
						type = "START_START";
					}
					// NOACCESSCHECK writes these fields without field access checks.
					skdConstraint.setValue("TYPE", type, MboConstants.NOACCESSCHECK);
					skdConstraint.setValue("SKDPROJECTID", currentProjectId, MboConstants.NOACCESSCHECK);
					// Inserted constraints always record WOTASKRELATION under both names and get
					// no OBJECTID.
					skdConstraint.setValue("OBJECTNAME", "WOTASKRELATION", MboConstants.NOACCESSCHECK);
					skdConstraint.setValue("REFOBJNAME", "WOTASKRELATION", MboConstants.NOACCESSCHECK);
					skdConstraint.setValue("FROMACTIVITYID", constraint
							.getFromActivity().getID(), MboConstants.NOACCESSCHECK);
					skdConstraint.setValue("TOACTIVITYID", constraint
							.getToActivity().getID(), MboConstants.NOACCESSCHECK);
					Double leadLagHours = (Double) constraint
							.getProperty("LEADLAGHOURS");
					// A missing lead/lag value is stored as 0.
					if (leadLagHours == null)
					{
						skdConstraint.setValue("LEADLAGHOURS", 0, MboConstants.NOACCESSCHECK);
					}
					else
					{
						skdConstraint.setValue("LEADLAGHOURS", leadLagHours
								.doubleValue(), MboConstants.NOACCESSCHECK);
					}
					skdConstraint.setValue("MODIFIED", true, MboConstants.NOACCESSCHECK);
					skdConstraint.setValue("INITIALIZED", true, MboConstants.NOACCESSCHECK);
					// The new row's set joins the shared transaction only after all of its values
					// have been set.
					skdConstraintSet.getMXTransaction().remove(skdConstraintSet);
					skdConstraintSet.setMXTransaction(null);
					skdConstraintSet.setMXTransaction(txn);
				}
				else if (operation.equalsIgnoreCase("CONSTRAINTREMOVED"))
				{
					MboSetRemote skdConstraintSet = getMboSet("SKDCONSTRAINT");
					skdConstraintSet.setQbeExactMatch(true);
					skdConstraintSet.setQbe("SKDPROJECTID", currentProjectId);
					skdConstraintSet.setQbe("FROMACTIVITYID", constraint
							.getFromActivity().getID());
					skdConstraintSet.setQbe("TOACTIVITYID", constraint
							.getToActivity().getID());
					skdConstraintSet.setQbe("OBJECTNAME", (String) constraint
							.getProperty("_OBJECTNAME"));
					skdConstraintSet.setQbe("REFOBJNAME", (String) constraint
							.getProperty("_REFOBJECTNAME"));
					// Without a stored id, the query uses the ~NULL~ marker in place of one.
					if (constraint.getProperty("_OBJECTID") == null)
					{
						skdConstraintSet.setQbe("OBJECTID", "~NULL~");
					}
					else
					{
						skdConstraintSet.setQbe("OBJECTID", constraint
								.getProperty("_OBJECTID")
								+ "");
					}
					// The saved type is the one on the stored row; the constraint's current type
					// is used only when no saved type exists.
					if (constraint.getProperty("_SAVEDCONSTRAINTTYPE") != null)
					{
						skdConstraintSet.setQbe("TYPE", (String) constraint
								.getProperty("_SAVEDCONSTRAINTTYPE"));
					}
					else
					{
						IlvConstraintType cType = constraint.getType();
						String type = "";
						if (cType == IlvConstraintType.END_END)
						{
							type = "END_END";
						}
						else if (cType == IlvConstraintType.END_START)
						{
							type = "END_START";
						}
						else if (cType == IlvConstraintType.START_END)
						{
							type = "START_END";
						}
						else if (cType == IlvConstraintType.START_START)
						{
							type = "START_START";
						}
						skdConstraintSet.setQbe("TYPE", type);
					}
					// reset runs the query with the QBE values above before the first match is
					// read.
					skdConstraintSet.reset();
					MboRemote skdConstraint = skdConstraintSet.getMbo(0);
					if (skdConstraint == null)
					{
						continue;
					}
					// DELETED is set just before it is read back, so the final check turns on
					// OBJECTID. A row without an OBJECTID, such as one inserted here, is deleted
					// outright, while a row that has one is kept and flagged DELETED.
					skdConstraint.setValue("MODIFIED", true, MboConstants.NOACCESSCHECK);
					skdConstraint.setValue("DELETED", true, MboConstants.NOACCESSCHECK);
					boolean objectIdIsNull = skdConstraint.isNull("OBJECTID");
					boolean isDeleted = false;
					if (!skdConstraint.isNull("DELETED"))
					{
						isDeleted = skdConstraint.getBoolean("DELETED");
					}
					if ((objectIdIsNull == true) && (isDeleted == true))
					{
						skdConstraint.delete();
					}
					skdConstraintSet.getMXTransaction().remove(skdConstraintSet);
					skdConstraintSet.setMXTransaction(null);
					skdConstraintSet.setMXTransaction(txn);
				}
				else if (operation.equalsIgnoreCase("CONSTRAINTCHANGED"))
				{
					MboSetRemote skdConstraintSet = getMboSet("SKDCONSTRAINT");
					skdConstraintSet.setQbeExactMatch(true);
					skdConstraintSet.setQbe("SKDPROJECTID", currentProjectId);
					skdConstraintSet.setQbe("FROMACTIVITYID", constraint
							.getFromActivity().getID());
					skdConstraintSet.setQbe("TOACTIVITYID", constraint
							.getToActivity().getID());
					skdConstraintSet.setQbe("OBJECTNAME", (String) constraint
							.getProperty("_OBJECTNAME"));
					skdConstraintSet.setQbe("REFOBJNAME", (String) constraint
							.getProperty("_REFOBJECTNAME"));
					// Rows are matched by the saved type. The OBJECTID filter is added only when
					// the constraint has an id, so without one, rows with any OBJECTID can match.
					skdConstraintSet.setQbe("TYPE", (String) constraint
							.getProperty("_SAVEDCONSTRAINTTYPE"));
					if (constraint.getProperty("_OBJECTID") != null)
					{
						skdConstraintSet.setQbe("OBJECTID", constraint
								.getProperty("_OBJECTID")
								+ "");
					}
					skdConstraintSet.reset();
					MboRemote skdConstraint = skdConstraintSet.getMbo(0);
					if (skdConstraint == null)
					{
						continue;
					}
					// The current Gantt type replaces the stored type on the matched row.
					IlvConstraintType cType = constraint.getType();
					String type = "";
					if (cType == IlvConstraintType.END_END)
					{
						type = "END_END";
					}
					else if (cType == IlvConstraintType.END_START)
					{
						type = "END_START";
					}
					else if (cType == IlvConstraintType.START_END)
					{
						type = "START_END";
					}
					else if (cType == IlvConstraintType.START_START)
					{
						type = "START_START";
					}
					skdConstraint.setValue("TYPE", type, MboConstants.NOACCESSCHECK);
					skdConstraint.setValue("FROMACTIVITYID", constraint
							.getFromActivity().getID(), MboConstants.NOACCESSCHECK);
					skdConstraint.setValue("TOACTIVITYID", constraint
							.getToActivity().getID(), MboConstants.NOACCESSCHECK);
					Double leadLagHours = (Double) constraint
							.getProperty("LEADLAGHOURS");
					if (leadLagHours == null)
					{
						skdConstraint.setValue("LEADLAGHOURS", 0, MboConstants.NOACCESSCHECK);
					}
					else
					{
						skdConstraint.setValue("LEADLAGHOURS", leadLagHours
								.doubleValue(), MboConstants.NOACCESSCHECK);
					}
					skdConstraint.setValue("MODIFIED", true, MboConstants.NOACCESSCHECK);
					skdConstraintSet.getMXTransaction().remove(skdConstraintSet);
					skdConstraintSet.setMXTransaction(null);
					skdConstraintSet.setMXTransaction(txn);
				}
				// Each constraint goes to its data managers after its row has been handled; a
				// failed lookup's continue skips this call.
				saveConstraints(userInfo, mboProjectRemote, constraint);
			}
			// The pending changes are cleared only after a successful commit, so on failure they
			// remain for another attempt.
			txn.save();
			txn.commit();
			clearModelChanges();
		}
		catch (Exception e)
		{
			// Any failure, including the action-in-progress check, is logged when error logging is
			// on and rethrown with its cause.
			if (skdAppService.getServiceLogger().isErrorEnabled())
			{
				skdAppService.getServiceLogger().error(e);
			}
			throw new SchedulerException("saveModifiedModelChanges", e);
		}
	}

	/**
	 * setConfigChanges
	 * 
	 * 
	 * @param newGanttConfigChanges
	 *            GanttConfigChanges
	 * @exception MXException
	 * @exception RemoteException
	 */
	@Override
	public void setConfigChanges(GanttConfigChanges newGanttConfigChanges)
			throws MXException, RemoteException
	{
		// Replaces any earlier settings; null is allowed, and then saveConfigChanges does nothing.
		ganttConfigChanges = newGanttConfigChanges;
	}

	/**
	 * clearConfigChanges
	 * 
	 * 
	 * @exception MXException
	 * @exception RemoteException
	 */
	@Override
	public void clearConfigChanges() throws MXException, RemoteException
	{
		// Mirrors clearModelChanges: the project id goes only when no model changes remain either.
		ganttConfigChanges = null;
		if (modelChanges == null)
		{
			currentProjectId = null;
		}
	}

	/**
	 * saveConfigChanges
	 * 
	 * 
	 * @exception MXException
	 * @exception RemoteException
	 */
	@Override
	public void saveConfigChanges() throws MXException, RemoteException
	{
		if (ganttConfigChanges == null)
		{
			return;
		}
		try
		{
			// Saving config changes uses the config's project in a local id, leaving the
			// shared currentProjectId untouched.
			String currentProjectId = ganttConfigChanges.getProjectId();
			boolean projectDeleted = false;
			// Is the project mbo deleted ?
			MboSetRemote mboSetProjectRemote = getMboSet("SKDPROJECT");
			mboSetProjectRemote.setQbe("SKDPROJECTID", currentProjectId);
			mboSetProjectRemote.setQbeExactMatch(true);
			MboRemote mboProjectRemote = mboSetProjectRemote.getMbo(0);
			if (mboProjectRemote == null)
			{
				// The project has been removed, so there is nothing to save.
				projectDeleted = true;
				return;
			}
			// The project name keys the preference row, so a blank or missing name means nothing
			// is saved.
			String projectName = getProjectName(currentProjectId);
			if ((projectName == null) || (projectName.trim().length() == 0))
			{
				return;
			}
			// One preference row per project name and user; a new row is added when none matches.
			MboSetRemote mboSetRemote = getMboSet("SKDGVPREF");
			mboSetRemote.setQbe("PROJECTNAME", projectName);
			mboSetRemote.setQbe("USERID", userInfo.getUserName());
			mboSetRemote.setQbeExactMatch(true);
			MboRemote mboRemote = mboSetRemote.getMbo(0);
			if (mboRemote == null)
			{
				mboRemote = mboSetRemote.add();
			}
			// Key fields are rewritten even on an existing row, without access checks; the view
			// fields below use normal checks.
			mboRemote.setValue("PROJECTNAME", projectName, MboConstants.NOACCESSCHECK);
			mboRemote.setValue("USERID", userInfo.getUserName(), MboConstants.NOACCESSCHECK);
			mboRemote.setValue("HSPLITDIVLOC", ganttConfigChanges
					.getHSplitPaneDividerLocation());
			mboRemote.setValue("VSPLITDIVLOC", ganttConfigChanges
					.getVSplitPaneDividerLocation());
			// The visible start is stored as a Date built from a millisecond value.
			mboRemote.setValue("VISIBLESTART", new Date(ganttConfigChanges
					.getVisibleStartTime()));
			mboRemote.setValue("VISIBLEINTERVAL", ganttConfigChanges
					.getVisibleInterval());
			ArrayList<String> selectedActivities = ganttConfigChanges
					.getSelectedActivities();
			// Selections are comma-joined, so ["3","7"] becomes "3,7"; a null or empty list stores
			// "".
			StringBuffer selActBuf = new StringBuffer();
			if (selectedActivities != null)
			{
				Iterator<String> selActIterator = selectedActivities.iterator();
				while (selActIterator.hasNext())
				{
					String selectedActIndex = selActIterator.next();
					if (selActBuf.length() > 0)
					{
						selActBuf.append(",");
					}
					selActBuf.append(selectedActIndex);
				}
			}
			mboRemote.setValue("SELACTIVITIES", selActBuf.toString());
			ArrayList<String> selectedResources = ganttConfigChanges
					.getSelectedResources();
			StringBuffer selResBuf = new StringBuffer();
			if (selectedResources != null)
			{
				Iterator<String> selResIterator = selectedResources.iterator();
				while (selResIterator.hasNext())
				{
					String selectedResIndex = selResIterator.next();
					if (selResBuf.length() > 0)
					{
						selResBuf.append(",");
					}
					selResBuf.append(selectedResIndex);
				}
			}
			mboRemote.setValue("SELRESOURCES", selResBuf.toString());
			// The property map is Java-serialized into bytes for storage; a null map clears the
			// field.
			HashMap<String, Object> propertyData = ganttConfigChanges.getPropertyData();
			if (propertyData == null)
			{
				mboRemote.setValueNull("PROPERTYDATA");
			}
			else
			{
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.writeObject(propertyData);
				oos.flush();
				bos.flush();
				byte[] propertyDataBytes = bos.toByteArray();
				mboRemote.setValue("PROPERTYDATA", propertyDataBytes);
			}
			// Saved on its own set rather than in a shared transaction, and the pending settings
			// are not cleared afterwards.
			mboSetRemote.save();
		}
		catch (Exception e)
		{
			if (skdAppService.getServiceLogger().isErrorEnabled())
			{
				skdAppService.getServiceLogger().error(e);
			}
			// Errors are logged when enabled and rethrown under the saveConfigChanges key with the
			// cause attached.
			throw new SchedulerException("saveConfigChanges", e);
		}
	}

	/**
	 * getProjectName
	 * 
	 * 
	 * @param projectId
	 * @return String
	 * @exception MXException
	 * @exception RemoteException
	 */
	public String getProjectName(String projectId) throws MXException,
			RemoteException
	{
		// Returns "" when no project matches, which saveConfigChanges treats as nothing to save.
		MboSetRemote mboSetRemote = getMboSet("SKDPROJECT");
		mboSetRemote.setQbe("SKDPROJECTID", projectId);
		mboSetRemote.setQbeExactMatch(true);
		String projectName = "";
		MboRemote mboRemote = mboSetRemote.getMbo(0);
		if (mboRemote != null)
		{
			projectName = mboRemote.getString("NAME");
		}
		return projectName;
	}

	/**
	 * @param userInfo
	 * @param projectMbo
	 * @param activity
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void saveActivities(UserInfo userInfo, MboRemote projectMbo,
			IlvGeneralActivity activity) throws MXException, RemoteException
	{

		// Data managers are looked up from the SKDACTIVITY object info, keyed by the activity's
		// _REFOBJECTNAME; unknown names return without saving anything.
		SKDDD skdDD = SKDDD.getSKDDD();
		HashMap<String, SKDObjectInfo> objInfoMap = skdDD
				.getObjectInfoMapBySKDObjectName("SKDACTIVITY");

		String objectName = (String) activity.getProperty("_REFOBJECTNAME");
		SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
		if (skdObjectInfo == null)
		{
			return;
		}
		Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo
				.getObjectManagerInfoIterator();
		while (objMgrInfoIterator.hasNext())
		{
			SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator
					.next();
			// Every configured manager is tried in turn, and a null instance is skipped.
			Object dmgr = getSKDAppService().getDataManagerInstance(
					objectManagerInfo);
			if (dmgr == null)
			{
				continue;
			}
			// A manager of the wrong kind aborts the save with invalidclass, naming its class; the
			// name is wrapped for the user's language when bidi support is on.
			if (!(dmgr instanceof ActivityDataManager))
			{
				Object[] params =
				{ dmgr.getClass().getName() };
				if (BidiUtils.isBidiEnabled())
				{
					params[0] = BidiUtils.buildAndPush("", "",
							(String) params[0], userInfo.getLangCode());
				}
				throw new SchedulerException("invalidclass", params);
			}
			ActivityDataManager actDataMgr = (ActivityDataManager) dmgr;
			// Each manager gets a fresh context for this user, project and object name before it
			// saves the activity.
			DataManagerContext context = getSKDAppService()
					.createDataManagerContext(userInfo, projectMbo, objectName);
			actDataMgr.setDataManagerContext(context);
			actDataMgr.saveActivities(activity);
		}
	}

	/**
	 * @param userInfo
	 * @param projectMbo
	 * @param constraint
	 * @throws MXException
	 * @throws RemoteException
	 */
	public void saveConstraints(UserInfo userInfo, MboRemote projectMbo,
			IlvGeneralConstraint constraint) throws MXException, RemoteException
	{

		// Works like saveActivities, but uses the SKDCONSTRAINT object info and the constraint's
		// _REFOBJECTNAME.
		SKDDD skdDD = SKDDD.getSKDDD();
		HashMap<String, SKDObjectInfo> objInfoMap = skdDD
				.getObjectInfoMapBySKDObjectName("SKDCONSTRAINT");
		String objectName = (String) constraint.getProperty("_REFOBJECTNAME");
		SKDObjectInfo skdObjectInfo = objInfoMap.get(objectName);
		if (skdObjectInfo == null)
		{
			return;
		}
		Iterator<SKDObjectManagerInfo> objMgrInfoIterator = skdObjectInfo
				.getObjectManagerInfoIterator();
		while (objMgrInfoIterator.hasNext())
		{
			SKDObjectManagerInfo objectManagerInfo = objMgrInfoIterator
					.next();
			Object dmgr = getSKDAppService().getDataManagerInstance(
					objectManagerInfo);
			if (dmgr == null)
			{
				continue;
			}
			// Any manager here that is not a ConstraintDataManager aborts with invalidclass, just
			// as in saveActivities.
			if (!(dmgr instanceof ConstraintDataManager))
			{
				Object[] params =
				{ dmgr.getClass().getName() };
				if (BidiUtils.isBidiEnabled())
				{
					params[0] = BidiUtils.buildAndPush("", "",
							(String) params[0], userInfo.getLangCode());
				}
				throw new SchedulerException("invalidclass", params);
			}
			ConstraintDataManager conDataMgr = (ConstraintDataManager) dmgr;
			// A new context is set on each manager before saveConstraints is called on it.
			DataManagerContext context = getSKDAppService()
					.createDataManagerContext(userInfo, projectMbo, objectName);
			conDataMgr.setDataManagerContext(context);
			conDataMgr.saveConstraints(constraint);
		}
	}
}
