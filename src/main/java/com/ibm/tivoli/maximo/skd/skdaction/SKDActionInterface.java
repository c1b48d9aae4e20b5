package com.ibm.tivoli.maximo.skd.skdaction;

import com.ibm.tivoli.maximo.skd.util.SchedulerException;

/**
 * An action of the viewer that runs on the server (a class named in SKDACTION).
 */
public interface SKDActionInterface
{
	/**
	 * Takes the default context class, not the SKDActionContext interface, so a context given must
	 * be of that class.
	 */
	public void setSKDActionContext(SKDDefaultActionContext context);

	/** Runs the action on the object that the viewer sent and gives back the viewer's answer. */
	public Object executeAction(Object actionObject) throws SchedulerException;
}
