/*
 * Plain mutable holder for the state an SKD action needs: action name, object name, SKD object
 * name, user info, project id and logger, each set and read through paired accessors.
 */
package com.ibm.tivoli.maximo.skd.skdaction;

import psdi.security.UserInfo;
import psdi.util.logging.MXLogger;

public class SKDDefaultActionContext implements SKDActionContext {
	private String actionName = null;
	private String objectName = null;
	private String skdObjectName = null;
	private UserInfo ui = null;
	private String projectId = null;
	private MXLogger logger = null;

	/**
	 * Every field starts null, so each getter returns null until its matching setter runs; no
	 * setter checks or copies its argument.
	 */
	public SKDDefaultActionContext() {
	}

    public String getProjectId() {
    	return this.projectId;
    }

    public void setProjectId(String id) {
    	this.projectId = id;
    }

	public String getActionName() {
		return actionName;
	}

	public String getObjectName() {
		return objectName;
	}

	public String getSKDObjectName() {
		return skdObjectName;
	}

	public void setActionName(String str) {
		this.actionName = str;
	}

	public void setObjectName(String str) {
		objectName = str;
	}

	/**
	 * Stored apart from objectName, so the two names may differ.
	 */
	public void setSKDObjectName(String str) {
		skdObjectName = str;
	}

	public void setUserInfo(UserInfo info) {
		ui = info;
	}

	public UserInfo getUserInfo() {
		return ui;
	}

	public void setLogger(MXLogger l) {
		this.logger = l;
	}

	public MXLogger getLogger() {
		return this.logger;
	}
}
