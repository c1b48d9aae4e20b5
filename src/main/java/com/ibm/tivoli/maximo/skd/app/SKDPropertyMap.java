package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A property map of the scheduler: a property of a scheduler object and the attribute of the
 * object it is read from.
 */
public class SKDPropertyMap extends Mbo
{
	public SKDPropertyMap(MboSet ms) throws RemoteException
	{
		// Adds no behaviour of its own to a plain record.
		super(ms);
	}
}
