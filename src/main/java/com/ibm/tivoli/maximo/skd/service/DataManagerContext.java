package com.ibm.tivoli.maximo.skd.service;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.util.logging.MXLogger;

/**
 * What a data manager works with: the user, the project, the object it reads and the loggers.
 */
public interface DataManagerContext
{
	/**
	 * Values may be null: DefaultDataManagerContext returns null for any value it was not given.
	 */
	public UserInfo getUserInfo();

	public MboRemote getProjectMbo();

	public String getObjectName();

	public MXLogger getLogger();

	public MXLogger getSqlLogger();
}
