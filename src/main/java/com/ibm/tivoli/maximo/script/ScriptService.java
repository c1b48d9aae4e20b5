package com.ibm.tivoli.maximo.script;

import java.rmi.RemoteException;

import psdi.server.AppService;
import psdi.server.MXServer;

/**
 * The service of the automation scripts (MAXSERVICE SCRIPT): made as the server starts, it
 * puts the script cache, under the name SCRIPT, into the server's caches, which loads the
 * active scripts and registers their launch points.
 */
public class ScriptService extends AppService
{
	public ScriptService(MXServer mxServer) throws RemoteException
	{
		super(mxServer);
		// Registered under the cache's own name, so lookups by that name find this single
		// instance.
		mxServer.addToMaximoCache(ScriptCache.getInstance().getName(), ScriptCache.getInstance());
	}
}
