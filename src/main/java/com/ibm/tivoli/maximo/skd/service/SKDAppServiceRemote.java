/*
 * Defines the remote scheduler service. Most calls take the caller's UserInfo together with a
 * project id or a project record, and every call may throw MXException or RemoteException.
 */
package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.GanttConfigInfo;
import com.ibm.tivoli.maximo.skd.model.ISKDUIInfo;
import com.ibm.tivoli.maximo.skd.model.SKDUserLocaleData;

import ilog.views.gantt.IlvGanttModel;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * The scheduler service (SCHEDULER): builds a scheduling project's data and model, takes back
 * its changes and commits them to the records.
 */
public interface SKDAppServiceRemote
{
	/**
	 * Returns an SKDAppServiceBeanRemote for the user, which is the kind of bean that
	 * performSkdAction takes as its last argument.
	 */
	public SKDAppServiceBeanRemote getSKDAppServiceBean(UserInfo userInfo) throws MXException, RemoteException;

	public void populateProjectData(UserInfo userInfo, String projectId) throws MXException, RemoteException;

	public IlvGanttModel getModel(UserInfo userInfo, String projectId) throws MXException, RemoteException;

	public void duplicateProjectData(UserInfo userInfo, String orgProjectId, MboRemote duplicateProjectMbo) throws MXException, RemoteException;

	public void deleteProjectData(UserInfo userInfo, MboRemote projectMbo) throws MXException, RemoteException;

	/**
	 * SKDAsyncJobHandler calls this with String.valueOf of the project record's unique id, after
	 * it has saved COMMITINPRG as 1 on that record.
	 */
	public void commitModifiedModelChanges(UserInfo userInfo, String projectId) throws MXException, RemoteException;

	/**
	 * Takes only the project record, with no UserInfo.
	 */
	public boolean asyncCommitNeeded(MboRemote projectMbo) throws MXException, RemoteException;

	/**
	 * Overloaded to take either the project id or the project record itself.
	 */
	public GanttConfigInfo getGanttConfigInfo(UserInfo userInfo, String projectId) throws MXException, RemoteException;

	public GanttConfigInfo getGanttConfigInfo(UserInfo userInfo, MboRemote project) throws MXException, RemoteException;

	public SKDUserLocaleData getSKDUserLocaleData(UserInfo userInfo) throws MXException, RemoteException;

	public ISKDUIInfo getSKDUIInfo(UserInfo userInfo) throws MXException, RemoteException;

	public Date getServerDate() throws MXException, RemoteException;

	/**
	 * Unlike the other project calls, this one takes the project id before the UserInfo, and it
	 * returns a plain Object.
	 */
	public Object performSkdAction(String projectId, UserInfo ui, String actionId, Object actionObject,
			boolean saveBeforeAction, SKDAppServiceBeanRemote serviceBean) throws MXException, RemoteException;
}
