/*
 * Set of craft rates (CRAFTRATE) whose records are plain Mbo objects with no rate-specific
 * behaviour.
 */
package psdi.app.craft;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;

/**
 * The rates of crafts (CRAFTRATE).
 */
public class CraftRateSet extends MboSet implements CraftRateSetRemote
{
	public CraftRateSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		// LaborView.applyPriceAdjustment takes such a set.
		return new Mbo(ms);
	}
}
