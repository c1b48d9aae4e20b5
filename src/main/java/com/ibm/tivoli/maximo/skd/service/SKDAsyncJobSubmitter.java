package com.ibm.tivoli.maximo.skd.service;

import java.rmi.RemoteException;

import psdi.common.asyncjob.AsyncJobSubmitter;
import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.util.MXException;

/**
 * Queues the commit of a scheduling project as an asynchronous job (SKDCOMMITJOB) that starts
 * at once; the where clause set on it names the project.
 */
public class SKDAsyncJobSubmitter extends AsyncJobSubmitter
{
	/**
	 * Set through setWhere before the job is queued. It becomes the handler's whole where clause
	 * on SKDPROJECT.
	 */
	private String projectWhere = "";

	public SKDAsyncJobSubmitter(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * The job's own record is a NonPersistentMbo and is not saved.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new NonPersistentMbo(ms);
	}

	public void setWhere(String where)
	{
		projectWhere = where;
	}

	public String getAsyncJobHandlerClassName()
	{
		return SKDAsyncJobHandler.class.getName();
	}

	public String getCompleteWhereClause()
	{
		return projectWhere;
	}

	public String getObjectName()
	{
		return "SKDPROJECT";
	}

	public String getJobName()
	{
		return "SKDCOMMITJOB";
	}

	public String getDescription()
	{
		return "Commit the schedule of a scheduling project";
	}

	/**
	 * True: the job starts at once instead of waiting for a schedule.
	 */
	public boolean isImmediate() throws MXException, RemoteException
	{
		return true;
	}
}
