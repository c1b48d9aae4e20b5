/*
 * Every record this set makes is an SKDProject built on the set itself, and its constructor passes
 * the server interface straight to MboSet.
 */
package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The scheduling projects (SKDPROJECT).
 */
public class SKDProjectSet extends MboSet
{
	public SKDProjectSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new SKDProject(ms);
	}
}
