/*
 * Plain holder for AppletActionContext values: createAppletActionContext fills it through the
 * setters, and an action instance reads the values through the interface getters.
 */
package com.ibm.tivoli.maximo.skd.applet.skdaction;

import com.ibm.tivoli.maximo.skd.model.MXGanttModel;

import ilog.views.gantt.IlvGanttModel;

public class AppletDefaultActionContext implements AppletActionContext {
	
	private String actionName = null; 
	private String objectName = null; 
	private String skdObjectName = null;
	
	/**
	 * Stored as MXGanttModel but returned as the more general IlvGanttModel that the interface
	 * requires.
	 */
	private MXGanttModel model = null; 
	private String projectId = null;
	

	public String getActionName() {
		return this.actionName;
	}
	
	public String getObjectName() {
		return this.objectName;
	}
	
	public String getSKDObjectName() {
		return this.skdObjectName;
	}
	
	public IlvGanttModel getModel() {
		return this.model;
	}
	
	public String getProjectId() {
		return this.projectId;
	}

	public void setProjectId(String id){this.projectId=id;}
	public void setActionName(String str){this.actionName=str;}
	public void setObjectName(String str){this.objectName=str;} 
	public void setSKDObjectName(String str){this.skdObjectName=str;}
	public void setModel(MXGanttModel m){this.model=m;}
}
