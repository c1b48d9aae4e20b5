/*
 * Holds spare part records; getMboInstance supplies each record as a SparePart, whose
 * deleteSparePart walks this same set.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of spare parts.
 */
public class SparePartSet extends MboSet implements SparePartSetRemote
{
	public SparePartSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new SparePart(ms);
	}
}
