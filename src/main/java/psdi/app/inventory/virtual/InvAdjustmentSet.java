package psdi.app.inventory.virtual;

import java.rmi.RemoteException;

import psdi.app.inventory.InvBalancesSet;
import psdi.app.inventory.InventorySet;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;

/**
 * Non-persistent set behind the reconcile balances dialog of an inventory record: execute takes
 * each balance of the owning inventory to its physical count.
 */
public class InvAdjustmentSet extends NonPersistentMboSet
{
	public InvAdjustmentSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new InvAdjustment(ms);
	}

	/**
	 * Each balance of the owning inventory whose physical count differs from its current balance
	 * takes the count as its balance, written as a RECBALADJ inventory transaction; the
	 * inventory's total follows. A count below zero leaves its balance as it was and is counted
	 * as an error of the owner's set.
	 */
	public void execute() throws MXException, RemoteException
	{
		MboRemote inv = getOwner();
		// Without an owning inventory there is nothing to reconcile.
		if (inv == null)
			return;
		MboSetRemote bals = inv.getMboSet("INVBALANCES");
		MboSetRemote trans = null;
		double total = 0;
		for (int i = 0; bals.getMbo(i) != null; i++)
		{
			MboRemote bal = bals.getMbo(i);
			// A balance with no count is left as it is, but still adds to the total.
			if (!bal.isNull("physcnt"))
			{
				double count = bal.getDouble("physcnt");
				double curbal = bal.getDouble("curbal");
				if (count < 0)
				{
					// Counted only when the inventory sits in an InventorySet;
					// totalReconcileErrors reports it there.
					if (inv.getThisMboSet() instanceof InventorySet)
						((InventorySet) inv.getThisMboSet()).addReconcileError();
				}
				else if (count != curbal)
				{
					if (trans == null)
						trans = inv.getMboSet("$INVTRANS", "INVTRANS", "1=0");
					// Written before curbal changes so the old balance is recorded: balance 7,
					// count 5 gives -2, from 7 to 5.
					InvBalancesSet.writeTransaction(trans, bal, "RECBALADJ", count - curbal, curbal, count);
					bal.setValue("curbal", count, NOACCESSCHECK);
				}
			}
			// The total is summed after adjustment, over every balance, changed or not.
			total += bal.getDouble("curbal");
		}
		inv.setValue("curbaltotal", total, NOACCESSCHECK);
		// Only the transactions are saved here; balances and inventory are left to their own save.
		if (trans != null)
			trans.save();
	}
}
