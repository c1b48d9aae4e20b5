/*
 * Defines a non-persistent record whose init and add are both empty, so creating one sets no
 * default values.
 */
package psdi.app.pm.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.util.MXException;

public class PMStatusDummy extends NonPersistentMbo implements PMStatusDummyRemote {

	/**
	 * Creates a new instance of PMStatusDummy
	 */
	public PMStatusDummy(MboSet ms) throws MXException, RemoteException {
		super(ms);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see psdi.mbo.NonPersistentMbo#init()
	 */
	public void init() throws MXException {
	}

	/**
	 * Empty override, so adding this record assigns no fields.
	 */
	public void add() throws MXException, RemoteException {
	}
}
