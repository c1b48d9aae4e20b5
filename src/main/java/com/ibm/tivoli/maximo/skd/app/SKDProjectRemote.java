package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * This is skdproject remote interface
 */

public interface SKDProjectRemote extends MboRemote {
	
	/**
	 * a method that allows the customer to refresh project data.
	 */
	public abstract void updateProjectData() throws MXException, RemoteException;
	/**
	 * True for a new project, a changed scheduling field, or an added, deleted or edited query.
	 */
	public abstract boolean isProjectDataModified() throws MXException, RemoteException;
	
	
}
