package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * An issue of an item from a storeroom (a QUANTITY below zero): saving it takes the quantity off
 * the balance of the bin, lot and condition it is issued from and off the storeroom's inventory
 * of the item.
 */
public class MatUseTrans extends Mbo
{
	public MatUseTrans(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * A new issue of a storeroom is made from that storeroom, in its site.
	 */
	public void add() throws MXException, RemoteException
	{
		super.add();
		MboRemote owner = getOwner();
		// Only a storeroom owner fills storeroom and sites, and the destination site is then the
		// same site.
		if (owner != null && owner.isBasedOn("LOCATIONS"))
		{
			setValue("storeloc", owner.getString("location"), NOACCESSCHECK);
			setValue("siteid", owner.getString("siteid"), NOACCESSCHECK);
			setValue("tositeid", owner.getString("siteid"), NOACCESSCHECK);
		}
		// With no item set given, the user's insert item set is taken.
		if (isNull("itemsetid"))
			setValue("itemsetid", getProfile().getInsertItemSet(), NOACCESSCHECK);
	}

	/**
	 * The storeroom's inventory record of the item, or null; the issues of one owner (a storeroom,
	 * a usage) share it, so that each takes its quantity off the same record.
	 */
	Inventory getInventory() throws MXException, RemoteException
	{
		SqlFormat sqf = new SqlFormat(this, "itemnum = :itemnum and itemsetid = :itemsetid and location = :storeloc and siteid = :siteid");
		String name = "$ISSUEINVENTORY_" + getString("itemnum") + "_" + getString("itemsetid") + "_" + getString("storeloc") + "_" + getString("siteid");
		// The set is named on the owner, so appValidate, save and sibling issues all get the same
		// Inventory for one item and storeroom.
		MboRemote base = getOwner() == null ? this : getOwner();
		return (Inventory) base.getMboSet(name, "INVENTORY", sqf.format()).getMbo(0);
	}

	/**
	 * A new issue (QUANTITY below zero) made from a storeroom or a usage takes an item that the
	 * storeroom keeps, and no more than the balance it is issued from holds; a transaction added
	 * on its own is a record of stock moved elsewhere and is kept as given.
	 */
	public void appValidate() throws MXException, RemoteException
	{
		super.appValidate();
		// Only new issues with an owner are checked; edits and stand-alone records pass.
		if (!toBeAdded() || getOwner() == null)
			return;
		// Issues are stored below zero; a quantity of 0 or more is refused.
		if (getDouble("quantity") >= 0)
			throw new MXApplicationException("inventory", "issueQtyNotPositive");
		Inventory inv = getInventory();
		if (inv == null)
			throw new MXApplicationException("inventory", "itemNotInStore", new Object[] {getString("itemnum"), getString("storeloc")});
		MboRemote bal = inv.getInvBalanceRecord(getString("binnum"), getString("lotnum"), getString("conditioncode"));
		double curbal = bal == null ? 0.0D : bal.getDouble("curbal");
		// Quantity -4 against a balance of 3 is refused; -3 is allowed and leaves 0.
		if (-getDouble("quantity") > curbal)
			throw new MXApplicationException("inventory", "negativeBalance", new Object[] {getString("itemnum"), getString("storeloc"), getString("binnum")});
	}

	/**
	 * A new issue made from a storeroom or a usage takes its quantity off the balance and the
	 * inventory, at the inventory's issue cost.
	 */
	protected void save() throws MXException, RemoteException
	{
		super.save();
		if (!toBeAdded() || getOwner() == null)
			return;
		double qty = getDouble("quantity");
		// This rests on appValidate having passed. It refused a missing inventory, and refused a
		// missing balance too, since any issue exceeds its 0.
		Inventory inv = getInventory();
		MboRemote bal = inv.getInvBalanceRecord(getString("binnum"), getString("lotnum"), getString("conditioncode"));
		// Quantity is below zero, so adding takes it off: balance 10 and quantity -4 give 6. The
		// total and available balance drop alike.
		bal.setValue("curbal", bal.getDouble("curbal") + qty, NOACCESSCHECK);
		inv.setValue("curbaltotal", inv.getDouble("curbaltotal") + qty, NOACCESSCHECK);
		inv.setValue("avblbalance", inv.getDouble("avblbalance") + qty, NOACCESSCHECK);
		// A given unit cost is kept. Otherwise it is costed at the issue's condition, with no
		// asset.
		if (isNull("unitcost"))
			setValue("unitcost", inv.getDefaultIssueCost(null, getString("conditioncode")), NOACCESSCHECK);
	}
}
