/*
 * Each split in this set is a LineSplit, which on add copies the usage, item, storeroom and
 * destination of the line that owns it.
 */
package psdi.app.inventory.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

/**
 * Non-persistent set of splits of a usage line.
 */
public class LineSplitSet extends NonPersistentMboSet
{
	public LineSplitSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new LineSplit(ms);
	}
}
