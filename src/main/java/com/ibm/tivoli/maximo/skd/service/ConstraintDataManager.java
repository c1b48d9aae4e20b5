/*
 * Defines the calls a constraint data manager answers. It is given its context, counts and then
 * populates constraints from a map of query lists, and fills in property details. It initializes
 * and loads each MXConstraint from a business object, and takes changes back through
 * saveConstraints and applyConstraintChange.
 */
package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.MXConstraint;
import com.ibm.tivoli.maximo.skd.util.SchedulerException;

import ilog.views.gantt.model.general.IlvGeneralConstraint;

import java.util.ArrayList;
import java.util.HashMap;

import psdi.mbo.MboRemote;
import psdi.txn.MXTransaction;

/**
 * Reads the constraints between a project's activities from an object (work order
 * predecessors) and writes their changes back to it.
 */
public interface ConstraintDataManager
{
	public void setDataManagerContext(DataManagerContext context);

	/**
	 * Returns an int count for a query map of the same shape that populateConstraints takes.
	 */
	public int constraintRecordCount(HashMap<String, ArrayList<String>> refObjQueries) throws SchedulerException;

	public void populateConstraints(HashMap<String, ArrayList<String>> refObjQueries) throws SchedulerException;

	public void populateConstraintPropertyDetails() throws SchedulerException;

	public void initializeConstraint(MXConstraint constraint, String objectName, MboRemote mboObject) throws SchedulerException;

	public void loadConstraint(MXConstraint constraint, String objectName, MboRemote mboObject) throws SchedulerException;

	public void saveConstraints(IlvGeneralConstraint constraint) throws SchedulerException;

	/**
	 * Receives the caller's MXTransaction along with the changed record, and, like every call
	 * here, reports failure as a SchedulerException.
	 */
	public void applyConstraintChange(MboRemote constraint, MXTransaction txn) throws SchedulerException;
}
