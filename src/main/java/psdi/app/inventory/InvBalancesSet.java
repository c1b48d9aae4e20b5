package psdi.app.inventory;

import java.rmi.RemoteException;

import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * Set of inventory balances: the stock of an item in one bin, lot and condition.
 */
public class InvBalancesSet extends MboSet implements InvBalancesSetRemote
{
	public InvBalancesSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new InvBalances(ms);
	}

	// the balances that adjustCurrentBalance left as they were, their new balance being below zero
	private int curBalErrors = 0;

	/**
	 * The cost of the stock that a new balance adds must be given when the inventory is costed
	 * LIFO or FIFO: true when a balance of such an inventory rises.
	 */
	public boolean checkSpecifyCost() throws MXException, RemoteException
	{
		MboRemote owner = getOwner();
		// Only an inventory owner has a cost type; under any other owner no cost is asked.
		if (!(owner instanceof InventoryRemote))
			return false;
		String costType = ((InventoryRemote) owner).getCostType();
		if (!costType.equals("LIFO") && !costType.equals("FIFO"))
			return false;
		for (int i = 0; getMbo(i) != null; i++)
		{
			MboRemote bal = getMbo(i);
			// Rows to be deleted and rows with no new balance are not counted. A new balance equal
			// to or below the current one adds no stock.
			if (!bal.toBeDeleted() && !bal.isNull("newcurbal") && bal.getDouble("newcurbal") > bal.getDouble("curbal"))
				return true;
		}
		return false;
	}

	/**
	 * Each balance with a new current balance takes it; the change is written as a CURBALADJ
	 * inventory transaction and the owning inventory's total follows. A new balance below zero
	 * is refused for its row (counted for totalCurBalErrors) and the row is left as it was.
	 */
	public void adjustCurrentBalance() throws MXException, RemoteException
	{
		// The count starts again with each call; totalCurBalErrors reports it and clears it.
		curBalErrors = 0;
		MboRemote owner = getOwner();
		MboSetRemote trans = null;
		for (int i = 0; getMbo(i) != null; i++)
		{
			MboRemote bal = getMbo(i);
			if (bal.toBeDeleted() || bal.isNull("newcurbal"))
				continue;
			double newBal = bal.getDouble("newcurbal");
			double oldBal = bal.getDouble("curbal");
			// A refused row also keeps its newcurbal, because the continue skips the clearing
			// below.
			if (newBal < 0)
			{
				curBalErrors++;
				continue;
			}
			// An unchanged balance writes no transaction but still has its newcurbal cleared.
			if (newBal != oldBal)
			{
				// The transaction set is opened once, on the first change, with a where clause
				// that reads no rows. When nothing changes, it is neither opened nor saved.
				if (trans == null)
					trans = bal.getMboSet("$INVTRANS", "INVTRANS", "1=0");
				// The quantity is the change: a balance going from 10 to 7 writes -3, with curbal
				// 10 and physcnt 7.
				writeTransaction(trans, bal, "CURBALADJ", newBal - oldBal, oldBal, newBal);
				bal.setValue("curbal", newBal, NOACCESSCHECK);
				// The owner's total moves by the same change, so a total of 100 becomes 97.
				if (owner != null && owner.isBasedOn("INVENTORY"))
					owner.setValue("curbaltotal", owner.getDouble("curbaltotal") + newBal - oldBal, NOACCESSCHECK);
			}
			bal.setValueNull("newcurbal", NOACCESSCHECK);
		}
		if (trans != null)
			trans.save();
	}

	/**
	 * A warning for the balances that adjustCurrentBalance could not adjust.
	 */
	public void totalCurBalErrors() throws MXException, RemoteException
	{
		if (curBalErrors > 0)
			addWarning(new MXApplicationException("inventory", "negativeCurBal", new String[] { String.valueOf(curBalErrors) }));
		// Cleared here, so one adjustment warns at most once.
		curBalErrors = 0;
	}

	/**
	 * Writes an inventory transaction of the balance's item, bin, lot and condition.
	 */
	public static void writeTransaction(MboSetRemote trans, MboRemote bal, String type, double quantity, double curbal, double physcnt)
		throws MXException, RemoteException
	{
		// Each call adds one row; the caller saves the set.
		MboRemote tr = trans.add(NOACCESSCHECK);
		tr.setValue("itemnum", bal.getString("itemnum"), NOACCESSCHECK);
		tr.setValue("itemsetid", bal.getString("itemsetid"), NOACCESSCHECK);
		tr.setValue("storeloc", bal.getString("location"), NOACCESSCHECK);
		tr.setValue("siteid", bal.getString("siteid"), NOACCESSCHECK);
		tr.setValue("binnum", bal.getString("binnum"), NOACCESSCHECK);
		tr.setValue("lotnum", bal.getString("lotnum"), NOACCESSCHECK);
		tr.setValue("conditioncode", bal.getString("conditioncode"), NOACCESSCHECK);
		tr.setValue("transtype", type, NOACCESSCHECK);
		tr.setValue("quantity", quantity, NOACCESSCHECK);
		tr.setValue("curbal", curbal, NOACCESSCHECK);
		tr.setValue("physcnt", physcnt, NOACCESSCHECK);
		tr.setValue("transdate", MXServer.getMXServer().getDate(), NOACCESSCHECK);
		tr.setValue("enterby", bal.getUserInfo().getUserName(), NOACCESSCHECK);
	}
}
