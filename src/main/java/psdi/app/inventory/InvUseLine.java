package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.app.item.ItemRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A line of an inventory usage: a quantity of an item issued, transferred or returned from a
 * storeroom bin, lot and condition, or one rotating asset.
 */
public class InvUseLine extends Mbo implements InvUseLineRemote
{
	public InvUseLine(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * A new line of a usage takes the usage's number and site, and the next line number.
	 */
	public void add() throws MXException, RemoteException
	{
		super.add();
		MboRemote invuse = getOwner();
		if (invuse == null || !invuse.isBasedOn("INVUSE"))
			return;
		// A line added under any owner other than a usage keeps no usage number, site or line
		// number.
		setValue("invusenum", invuse.getString("invusenum"), 11L);
		setValue("siteid", invuse.getString("siteid"), 11L);
		setValue("tositeid", invuse.getString("siteid"), 11L);
		int lineNum = 0;
		MboRemote line;
		for (int i = 0; (line = getThisMboSet().getMbo(i)) != null; i++)
			lineNum = Math.max(lineNum, line.getInt("invuselinenum"));
		setValue("invuselinenum", lineNum + 1, 11L);
	}

	private String useType() throws MXException, RemoteException
	{
		// A line with no type is none of issue, transfer or return.
		if (isNull("usetype"))
			return "";
		// The stored type is mapped to its internal INVUSETYPE value, so the tests below compare
		// against internal names whatever is shown.
		return getTranslator().toInternalString("INVUSETYPE", getString("usetype"), this);
	}

	public boolean isIssue() throws MXException, RemoteException
	{
		return useType().equals("ISSUE");
	}

	public boolean isTransfer() throws MXException, RemoteException
	{
		return useType().equals("TRANSFER");
	}

	public boolean isReturn() throws MXException, RemoteException
	{
		return useType().equals("RETURN");
	}

	/**
	 * Whether the line's item is rotating.
	 */
	public boolean isRotating() throws MXException, RemoteException
	{
		// A line whose item cannot be found counts as not rotating.
		ItemRemote item = (ItemRemote)getMboSet("ITEM").getMbo(0);
		return item != null && item.isRotating();
	}

	/**
	 * A return against an issue may not return more than the issue has left to return; an
	 * issue or transfer may not take more than the storeroom holds of the item, over all its
	 * bins and lots.
	 */
	public void validateQty() throws MXException, RemoteException
	{
		double qty = getDouble("quantity");
		// A return with no issue named, like any other type, falls through both branches and is
		// not checked here.
		if (isReturn() && !isNull("issueid"))
		{
			MboRemote issue = getMboSet("$ISSUE", "MATUSETRANS", "matusetransid = :issueid").getMbo(0);
			if (issue != null)
			{
				// Issue quantities are stored below zero, hence the abs. Issued -10, 3 already
				// returned and 2 on other open lines leave 5, so a return of 6 is refused.
				double left = Math.abs(issue.getDouble("quantity")) - issue.getDouble("qtyreturned")
					- Math.abs(getInvUseLineQtyForReturn(getInt("issueid")));
				if (qty > left)
					throw new MXApplicationException("inventory", "returnQtyMoreThanIssued", new Object[] {Double.valueOf(left)});
			}
		}
		else if ((isIssue() || isTransfer()) && !isRotating())
		{
			MboSetRemote bals = getMboSet("$STOREBALANCES", "INVBALANCES",
				"itemnum = :itemnum and itemsetid = :itemsetid and location = :fromstoreloc and siteid = :siteid");
			// The named set stays with the line, so it is reread to see balances as they are now.
			bals.reset();
			// The check is against the storeroom's total over every bin and lot, so a line short
			// in its own bin still passes here.
			if (qty > bals.sum("curbal"))
				throw new MXApplicationException("inventory", "negativeBalance",
					new Object[] {getString("itemnum"), getString("fromstoreloc")});
		}
	}

	/**
	 * The quantity of the reservation's request that other lines of usages not yet complete
	 * in the site hold.
	 */
	public double getPendingQty(String requestnum, String siteid) throws MXException, RemoteException
	{
		// No request means nothing is pending.
		if (requestnum == null || requestnum.equals(""))
			return 0.0D;
		// This line is left out so its own quantity is not counted as pending. Statuses are listed
		// in their external values to match what is stored.
		SqlFormat sqf = new SqlFormat(this, "requestnum = :1 and siteid = :2 and invuselineid <> :invuselineid and invusenum in "
			+ "(select invusenum from invuse where siteid = :2 and status not in (" + getTranslator().toExternalList("INVUSESTATUS", "COMPLETE,CANCELLED") + "))");
		sqf.setString(1, requestnum);
		sqf.setString(2, siteid);
		// Each request gets its own named set.
		return getMboSet("$PENDING" + requestnum, "INVUSELINE", sqf.format()).sum("quantity");
	}

	/**
	 * The quantity that the other return lines of usages not yet complete hold against the
	 * issue.
	 */
	public double getInvUseLineQtyForReturn(int matusetransid) throws MXException, RemoteException
	{
		// This line is left out so its quantity is not counted twice against the issue.
		SqlFormat sqf = new SqlFormat(this, "issueid = :1 and invuselineid <> :invuselineid and invusenum in "
			+ "(select invusenum from invuse where status not in (" + getTranslator().toExternalList("INVUSESTATUS", "COMPLETE,CANCELLED") + "))");
		sqf.setInt(1, matusetransid);
		return getMboSet("$RETURNS" + matusetransid, "INVUSELINE", sqf.format()).sum("quantity");
	}

	/**
	 * Whether the rotating asset already stands, under its number, in the destination site
	 * when that is another site.
	 */
	public boolean checkRotatingAssetExistInToSite(String rotassetnum) throws MXException, RemoteException
	{
		// An asset staying in its own site, or with no destination site, is never reported.
		if (rotassetnum == null || rotassetnum.equals("") || isNull("tositeid") || getString("tositeid").equals(getString("siteid")))
			return false;
		SqlFormat sqf = new SqlFormat(this, "assetnum = :1 and siteid = :tositeid");
		sqf.setString(1, rotassetnum);
		return !getMboSet("$ASSETINTOSITE" + rotassetnum, "ASSET", sqf.format()).isEmpty();
	}

	/**
	 * The inventory record of the line's item at the location of the site.
	 *
	 * @throws MXApplicationException where the item is not stocked there
	 */
	public MboRemote validateInventory(String location, String siteid) throws MXException, RemoteException
	{
		SqlFormat sqf = new SqlFormat(this, "itemnum = :itemnum and itemsetid = :itemsetid and location = :1 and siteid = :2");
		sqf.setString(1, location);
		sqf.setString(2, siteid);
		MboRemote inv = getMboSet("$INV" + location + siteid, "INVENTORY", sqf.format()).getMbo(0);
		if (inv == null)
			throw new MXApplicationException("inventory", "notInInventory", new Object[] {getString("itemnum"), location, siteid});
		return inv;
	}

	/**
	 * A return puts stock back: the debit account is the control account of the storeroom
	 * it goes to, the credit account that of the location it comes from.
	 */
	public void updateGlAccounts() throws MXException, RemoteException
	{
		// A storeroom or location that cannot be found leaves that account as it was.
		MboRemote store = getMboSet("$FROMSTORE", "LOCATIONS", "location = :fromstoreloc and siteid = :siteid").getMbo(0);
		if (store != null)
			setValue("gldebitacct", store.getString("controlacc"), 11L);
		MboRemote loc = getMboSet("$RETURNFROM", "LOCATIONS", "location = :location and siteid = :siteid").getMbo(0);
		if (loc != null)
			setValue("glcreditacct", loc.getString("controlacc"), 11L);
	}

	/**
	 * A line needs splitting when one bin cannot give it: a rotating line not naming one
	 * asset, or a line taking more than its bin, lot and condition hold.
	 */
	public boolean needsSplitting() throws MXException, RemoteException
	{
		// Returns are never split.
		if (isReturn())
			return false;
		if (isRotating())
			return isNull("rotassetnum") || getDouble("quantity") > 1;
		MboRemote bal = getSharedInvBalance();
		// No balance at all for the bin, lot and condition also means splitting.
		return bal == null || bal.getDouble("curbal") < getDouble("quantity");
	}

	/**
	 * The balance of the line's storeroom bin, lot and condition, read once and shared by the
	 * lines of the set.
	 */
	public MboRemote getSharedInvBalance() throws MXException, RemoteException
	{
		// The key covers item, storeroom, site, bin, lot and condition. Lines drawing on the same
		// bin share one record, so what one line changes the others see.
		String key = getString("itemnum") + "|" + getString("itemsetid") + "|" + getString("fromstoreloc") + "|" + getString("siteid")
			+ "|" + getString("frombin") + "|" + getString("fromlot") + "|" + getString("fromconditioncode");
		// Sharing only works inside an InvUseLineSet; otherwise each call queries again.
		InvUseLineSet lines = getThisMboSet() instanceof InvUseLineSet ? (InvUseLineSet)getThisMboSet() : null;
		MboRemote bal = lines == null ? null : lines.getInvBalMap(key);
		if (bal != null)
			return bal;
		// An empty bin, lot or condition matches a null column. Its bind is still set below but
		// goes unused.
		SqlFormat sqf = new SqlFormat(this, "itemnum = :itemnum and itemsetid = :itemsetid and location = :fromstoreloc and siteid = :siteid and "
			+ Inventory.match("binnum", getString("frombin"), 1) + " and " + Inventory.match("lotnum", getString("fromlot"), 2)
			+ " and " + Inventory.match("conditioncode", getString("fromconditioncode"), 3));
		sqf.setString(1, getString("frombin"));
		sqf.setString(2, getString("fromlot"));
		sqf.setString(3, getString("fromconditioncode"));
		bal = getMboSet("$SHAREDBAL" + key, "INVBALANCES", sqf.format()).getMbo(0);
		// Only balances that were found are kept, so a miss is queried again next time.
		if (bal != null && lines != null)
			lines.putInvBalMap(key, bal);
		return bal;
	}

	/**
	 * The reservations of the line's item at its storeroom, which the lines share.
	 */
	public MboSetRemote getSharedInvReserveSet() throws MXException, RemoteException
	{
		// Reservations are matched on their storeroom's site.
		return getMboSet("$SHAREDINVRESERVE", "INVRESERVE",
			"itemnum = :itemnum and itemsetid = :itemsetid and location = :fromstoreloc and storelocsiteid = :siteid");
	}
}
