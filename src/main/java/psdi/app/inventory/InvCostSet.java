package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of the costs of inventory records, one for each condition.
 */
public class InvCostSet extends MboSet
{
	public InvCostSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		// Records are plain Mbo, with no behaviour of their own.
		return new Mbo(ms);
	}
}
