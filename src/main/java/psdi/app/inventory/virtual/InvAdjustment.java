package psdi.app.inventory.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A row of the reconcile balances dialog.
 */
public class InvAdjustment extends Mbo
{
	/**
	 * No behaviour of its own; the set's execute does the work.
	 */
	public InvAdjustment(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
