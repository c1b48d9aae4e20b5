package com.ibm.tivoli.maximo.skd.skdaction;

import psdi.security.UserInfo;
import psdi.util.logging.MXLogger;

/**
 * What an action of the viewer runs with on the server: the project, the object and action, the
 * user and a logger.
 */
public interface SKDActionContext
{
	/**
	 * The project the viewer's action works on; the others say which action, on which object, for
	 * which user.
	 */
	public String getProjectId();

	public String getActionName();

	public String getObjectName();

	public String getSKDObjectName();

	public UserInfo getUserInfo();

	public MXLogger getLogger();
}
