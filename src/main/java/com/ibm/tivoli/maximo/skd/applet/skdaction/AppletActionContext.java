/*
 * Read-only view of one action's names, project id and gantt model, given to an action instance.
 */
package com.ibm.tivoli.maximo.skd.applet.skdaction;

import ilog.views.gantt.IlvGanttModel;

public interface AppletActionContext {
	
	public String getActionName(); 
	public String getObjectName(); 
	public String getSKDObjectName(); 

	public IlvGanttModel getModel(); 
	public String getProjectId();
}
