package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Set of inventory records: an item stocked in a storeroom.
 */
public class InventorySet extends MboSet implements InventorySetRemote
{
	public InventorySet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new Inventory(ms);
	}

	// the balances that the last reconcile left as they were, their count being below zero
	private int reconcileErrors = 0;

	/**
	 * The current inventory is costed LIFO or FIFO, so a count above a balance needs its cost.
	 */
	public boolean checkInvLifoFifoCostForReconcile() throws MXException, RemoteException
	{
		// With no current record, nothing needs LIFO or FIFO cost.
		InventoryRemote inv = (InventoryRemote) getMbo();
		if (inv == null)
			return false;
		String costType = inv.getCostType();
		return costType.equals("LIFO") || costType.equals("FIFO");
	}

	/**
	 * A balance of the current inventory has a physical count above its current balance.
	 */
	public boolean needLifoFifoforReconcile() throws MXException, RemoteException
	{
		MboRemote inv = getMbo();
		if (inv == null)
			return false;
		MboSetRemote bals = inv.getMboSet("INVBALANCES");
		// Stops at the first balance counted above its current balance.
		for (int i = 0; bals.getMbo(i) != null; i++)
		{
			MboRemote bal = bals.getMbo(i);
			// A balance with no count is never counted above.
			if (!bal.isNull("physcnt") && bal.getDouble("physcnt") > bal.getDouble("curbal"))
				return true;
		}
		return false;
	}

	public void addReconcileError()
	{
		// Counted by InvAdjustmentSet.execute for each count below zero.
		reconcileErrors++;
	}

	/**
	 * A warning for the balances that the reconcile could not take to their count.
	 */
	public void totalReconcileErrors() throws MXException, RemoteException
	{
		if (reconcileErrors > 0)
			addWarning(new MXApplicationException("inventory", "negativePhysCnt", new String[] { String.valueOf(reconcileErrors) }));
		// Cleared even when nothing was reported, so the next reconcile counts only its own
		// errors.
		reconcileErrors = 0;
	}
}
