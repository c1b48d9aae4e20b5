/*
 * Set of scheduler query records whose factory method makes every row an SKDQuery, so that class's
 * add, save and delete rules apply to each.
 */
package com.ibm.tivoli.maximo.skd.app;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

public class SKDQuerySet extends MboSet implements SKDQuerySetRemote {

	public SKDQuerySet(MboServerInterface ms) throws RemoteException {
		super(ms);
	}

	/**
	 * The framework calls this once per fetched or added row, passing this set as the row's owning
	 * set.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException {
		return new SKDQuery(ms);
	}
}
