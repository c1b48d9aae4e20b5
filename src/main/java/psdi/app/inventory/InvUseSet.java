/*
 * Each row of this set of inventory usages is built by getMboInstance as an InvUse bound to the
 * set passed in.
 */
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of inventory usages.
 */
public class InvUseSet extends MboSet implements InvUseSetRemote
{
	public InvUseSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new InvUse(ms);
	}
}
