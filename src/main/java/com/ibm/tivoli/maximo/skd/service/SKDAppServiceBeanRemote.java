package com.ibm.tivoli.maximo.skd.service;

import com.ibm.tivoli.maximo.skd.model.GanttConfigChanges;
import com.ibm.tivoli.maximo.skd.model.GanttModelChanges;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * A user's session with the scheduler service: the viewer's changes of a project, held until
 * they are saved to the scheduler tables.
 */
public interface SKDAppServiceBeanRemote extends Remote
{
	/**
	 * Changes are held in the bean until saveModelChanges writes them or clearModelChanges drops
	 * them.
	 */
	public void addModelChanges(GanttModelChanges newModelChanges) throws MXException, RemoteException;

	public void clearModelChanges() throws MXException, RemoteException;

	public boolean hasModelChanges() throws MXException, RemoteException;

	public void saveModelChanges() throws MXException, RemoteException;

	/**
	 * Configuration changes are held, saved and cleared apart from the model changes.
	 */
	public void setConfigChanges(GanttConfigChanges newGanttConfigChanges) throws MXException, RemoteException;

	public void clearConfigChanges() throws MXException, RemoteException;

	public void saveConfigChanges() throws MXException, RemoteException;
}
