package com.ibm.tivoli.maximo.skd.app.virtual;

import java.rmi.RemoteException;
import java.util.Enumeration;
import java.util.Hashtable;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

/**
 * The constraint the viewer edits in its dialog (SKDEDITCONSTRAINT): the source and target
 * activities, the constraint type (PRECRELTYPE) and the lead or lag hours.
 */
public class SKDEditConstraintSet extends NonPersistentMboSet
{
	public SKDEditConstraintSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		// Plain non-persistent records, holding only the values the dialog edits.
		return new NonPersistentMbo(ms);
	}

	/**
	 * Adds the record of the constraint with the values by attribute name.
	 */
	public void preSetValues(Hashtable<String, String> values) throws MXException, RemoteException
	{
		// Each call adds one more record to the set.
		MboRemote mbo = add();
		// Values are set in the table's key order, which is not defined.
		for (Enumeration<String> e = values.keys(); e.hasMoreElements();)
		{
			String name = e.nextElement();
			// NOACCESSCHECK sets each value without the user's access check on the attribute.
			mbo.setValue(name, values.get(name), NOACCESSCHECK);
		}
	}
}
