package psdi.app.inventory;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;

import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMbo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * An inventory usage: the header of usage lines that issue, transfer or return stock from one
 * storeroom. While its lines are split over bins, lots and rotating assets, it keeps what is
 * still free on each balance and which assets are taken, so that no two lines take the same
 * stock.
 */
public class InvUse extends StatefulMbo implements InvUseRemote
{
	/** Balance id to the quantity still free on it. */
	private final HashMap<Integer, Double> qtyMap = new HashMap<Integer, Double>();
	/** Rotating assets already taken by split lines. */
	private final ArrayList<String> usedRotAssetList = new ArrayList<String>();

	public InvUse(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * The internal value of the status (INVUSESTATUS).
	 */
	public String getStatus() throws MXException, RemoteException
	{
		// The shown status is turned into its internal value, so callers compare against fixed
		// values.
		return getTranslator().toInternalString("INVUSESTATUS", getString("status"), this);
	}

	/**
	 * Returns the map itself, not a copy, so a caller's changes alter what this usage counts as
	 * free.
	 */
	public HashMap<Integer, Double> getQtyMap() throws MXException, RemoteException
	{
		return qtyMap;
	}

	/**
	 * Replaces any quantity already kept for the balance.
	 */
	public void setQtyMap(Integer invBalancesId, double qty) throws MXException, RemoteException
	{
		qtyMap.put(invBalancesId, Double.valueOf(qty));
	}

	public void removeQtyMap(Integer invBalancesId) throws MXException, RemoteException
	{
		qtyMap.remove(invBalancesId);
	}

	/**
	 * Returns the live list itself, not a copy.
	 */
	public ArrayList<String> getUsedRotAssetList() throws MXException, RemoteException
	{
		return usedRotAssetList;
	}

	public void addToUsedRotAssetList(String assetnum) throws MXException, RemoteException
	{
		// An asset is listed once, however often it is added.
		if (!usedRotAssetList.contains(assetnum))
			usedRotAssetList.add(assetnum);
	}

	/**
	 * Forgets the rotating assets taken and the balances read by the lines, so that a new
	 * split reads the stock as it stands.
	 */
	public void updateRotAssetAndInvBal() throws MXException, RemoteException
	{
		// Both caches are cleared together, so neither assets nor balances are kept from an
		// earlier split.
		usedRotAssetList.clear();
		MboSetRemote lines = getMboSet("INVUSELINE");
		if (lines instanceof InvUseLineSet)
			((InvUseLineSet)lines).clearInvBalMap();
	}

	/**
	 * Refuses a rotating asset that another live line of this usage already takes.
	 */
	public void checkRotAssetNumList(String rotassetnum, MboRemote line) throws MXException, RemoteException
	{
		// A null or empty asset has nothing to clash with.
		if (rotassetnum == null || rotassetnum.equals(""))
			return;
		MboSetRemote lines = getMboSet("INVUSELINE");
		MboRemote other;
		for (int i = 0; (other = lines.getMbo(i)) != null; i++)
		{
			// The line itself is skipped by identity, and a line to be deleted frees its asset.
			if (other != line && !other.toBeDeleted() && rotassetnum.equals(other.getString("rotassetnum")))
				throw new MXApplicationException("inventory", "rotAssetAlreadyUsed", new Object[] {rotassetnum});
		}
	}

	/**
	 * Refuses a new asset number that another live split line of this usage already gives.
	 */
	public void checkNewAssetNumList(String newassetnum, MboRemote line) throws MXException, RemoteException
	{
		// Splits are searched under every split use line of the usage, not only those of one line.
		MboSetRemote splitUseLines = getMboSet("SPLITUSELINE");
		MboRemote splitUseLine;
		for (int i = 0; (splitUseLine = splitUseLines.getMbo(i)) != null; i++)
		{
			MboSetRemote splits = splitUseLine.getMboSet("LINESPLIT");
			MboRemote other;
			for (int j = 0; (other = splits.getMbo(j)) != null; j++)
			{
				if (other != line && !other.toBeDeleted() && newassetnum.equals(other.getString("newassetnum")))
					throw new MXApplicationException("inventory", "newAssetNumAlreadyUsed", new Object[] {newassetnum});
			}
		}
	}

	protected String getStatusListName()
	{
		return "INVUSESTATUS";
	}

	protected String getStatusHistoryName()
	{
		// No status history is kept for a usage.
		return null;
	}

	/**
	 * The internal value of the usage type (INVUSETYPE).
	 */
	private String getUseType() throws MXException, RemoteException
	{
		// A usage with no type is neither an issue nor a transfer.
		return isNull("usetype") ? "" : getTranslator().toInternalString("INVUSETYPE", getString("usetype"), this);
	}

	public boolean isIssue() throws MXException, RemoteException
	{
		return getUseType().equals("ISSUE");
	}

	public boolean isTransfer() throws MXException, RemoteException
	{
		return getUseType().equals("TRANSFER");
	}

	/**
	 * A complete or cancelled usage stays as it is.
	 */
	protected void canChangeStatus(String fromStatus, String toStatus, long accessModifier) throws MXException, RemoteException
	{
		super.canChangeStatus(fromStatus, toStatus, accessModifier);
		// Nothing leaves COMPLETE or CANCELLED, whatever the target status.
		if (fromStatus.equals("COMPLETE") || fromStatus.equals("CANCELLED"))
			throw new MXApplicationException("inventory", "invUseClosed", new Object[] {getString("invusenum"), getString("status")});
	}

	/**
	 * Refuses a usage whose live lines do not each take a quantity above zero of an item.
	 */
	public void validatedata() throws MXException, RemoteException
	{
		MboSetRemote lines = getMboSet("INVUSELINE");
		MboRemote line;
		for (int i = 0; (line = lines.getMbo(i)) != null; i++)
		{
			// Lines to be deleted are not checked.
			if (line.toBeDeleted())
				continue;
			// A zero quantity is refused as well as a negative one.
			if (line.isNull("itemnum") || line.getDouble("quantity") <= 0)
				throw new MXApplicationException("inventory", "invUseLineQty", new Object[] {line.getString("invuselinenum")});
		}
	}

	/**
	 * Before a usage goes to another status than cancelled, its lines must be there and valid.
	 */
	public void validateLines(String status) throws MXException, RemoteException
	{
		String to = getTranslator().toInternalString("INVUSESTATUS", status, this);
		// Cancelled and entered usages need no lines.
		if (to.equals("CANCELLED") || to.equals("ENTERED"))
			return;
		MboSetRemote lines = getMboSet("INVUSELINE");
		boolean any = false;
		MboRemote line;
		for (int i = 0; (line = lines.getMbo(i)) != null; i++)
			any |= !line.toBeDeleted();
		if (!any)
			throw new MXApplicationException("inventory", "invUseNoLines", new Object[] {getString("invusenum")});
		validatedata();
	}

	/**
	 * The shipment lines of the usage's transfer lines, one for each live line with its quantity.
	 */
	public void setShipmentLines() throws MXException, RemoteException
	{
		MboSetRemote shipmentLines = getMboSet("SHIPMENTLINE");
		// Old shipment lines are removed first, so a second call never doubles them.
		shipmentLines.deleteAndRemoveAll(NOACCESSCHECK);
		MboSetRemote lines = getMboSet("INVUSELINE");
		MboRemote line;
		for (int i = 0; (line = lines.getMbo(i)) != null; i++)
		{
			if (line.toBeDeleted() || !((InvUseLineRemote) line).isTransfer())
				continue;
			MboRemote shipmentLine = shipmentLines.addAtEnd(NOACCESSCHECK);
			shipmentLine.setValue("invusenum", getString("invusenum"), NOACCESSCHECK);
			shipmentLine.setValue("siteid", getString("siteid"), NOACCESSCHECK);
			shipmentLine.setValue("invuselineid", line.getLong("invuselineid"), NOACCESSCHECK);
			shipmentLine.setValue("itemnum", line.getString("itemnum"), NOACCESSCHECK);
			shipmentLine.setValue("itemsetid", line.getString("itemsetid"), NOACCESSCHECK);
			shipmentLine.setValue("shippedqty", line.getDouble("quantity"), NOACCESSCHECK);
		}
	}

	/**
	 * A usage line for each reservation of the set, for what of it is still to be used.
	 */
	public void copyInvReserveSetForInvUse(MboSetRemote invReserveSet) throws MXException, RemoteException
	{
		MboSetRemote lines = getMboSet("INVUSELINE");
		MboRemote reservation;
		for (int i = 0; (reservation = invReserveSet.getMbo(i)) != null; i++)
		{
			// Reserved 10, staged 3 and shipped 2 give a line of 5. Nothing left, or less than
			// nothing, gives no line.
			double qty = reservation.getDouble("reservedqty") - reservation.getDouble("stagedqty") - reservation.getDouble("shippedqty");
			if (qty <= 0)
				continue;
			MboRemote line = lines.addAtEnd(NOACCESSCHECK);
			line.setValue("itemnum", reservation.getString("itemnum"), NOACCESSCHECK);
			line.setValue("itemsetid", reservation.getString("itemsetid"), NOACCESSCHECK);
			line.setValue("fromstoreloc", reservation.getString("location"), NOACCESSCHECK);
			line.setValue("requestnum", reservation.getString("requestnum"), NOACCESSCHECK);
			line.setValue("quantity", qty, NOACCESSCHECK);
		}
	}

	/**
	 * A usage made complete issues its lines: from the bins its splits name, else from the
	 * line's own bin.
	 */
	protected void statusChanged(String fromStatus, String toStatus, Date asOfDate, long accessModifier) throws MXException, RemoteException
	{
		// Only completion issues stock.
		if (!toStatus.equals("COMPLETE"))
			return;
		MboSetRemote issues = getMboSet("$INVUSEISSUES", "MATUSETRANS", "1=0");
		// Splits are matched to their line by invuselineid, and one line may have several.
		MboSetRemote splits = getMboSet("INVUSELINESPLIT");
		MboSetRemote lines = getMboSet("INVUSELINE");
		MboRemote line;
		for (int i = 0; (line = lines.getMbo(i)) != null; i++)
		{
			// Lines to be deleted and return lines issue nothing here.
			if (line.toBeDeleted() || ((InvUseLine) line).isReturn())
				continue;
			boolean split = false;
			MboRemote lineSplit;
			for (int j = 0; (lineSplit = splits.getMbo(j)) != null; j++)
			{
				if (!lineSplit.toBeDeleted() && lineSplit.getLong("invuselineid") == line.getLong("invuselineid"))
				{
					split = true;
					issue(issues, line, lineSplit.getString("frombin"), lineSplit.getString("fromlot"), lineSplit.getString("fromconditioncode"), lineSplit.getDouble("quantity"));
				}
			}
			// The line's own bin is used only when no live split names the line.
			if (!split)
				issue(issues, line, line.getString("frombin"), line.getString("fromlot"), line.getString("fromconditioncode"), line.getDouble("quantity"));
			// Every issued line gets the completion date.
			line.setValue("actualdate", asOfDate, NOACCESSCHECK);
		}
	}

	private void issue(MboSetRemote issues, MboRemote line, String bin, String lot, String condition, double qty) throws MXException, RemoteException
	{
		// Rows are added to the issue set but not saved here.
		MboRemote issue = issues.addAtEnd(NOACCESSCHECK);
		issue.setValue("itemnum", line.getString("itemnum"), NOACCESSCHECK);
		issue.setValue("itemsetid", line.getString("itemsetid"), NOACCESSCHECK);
		issue.setValue("storeloc", line.getString("fromstoreloc"), NOACCESSCHECK);
		issue.setValue("siteid", line.getString("siteid"), NOACCESSCHECK);
		issue.setValue("tositeid", line.getString("tositeid"), NOACCESSCHECK);
		issue.setValue("binnum", bin, NOACCESSCHECK);
		issue.setValue("lotnum", lot, NOACCESSCHECK);
		issue.setValue("conditioncode", condition, NOACCESSCHECK);
		// The issue quantity is below zero, so issuing 4 writes -4, as an issue takes stock out.
		issue.setValue("quantity", -qty, NOACCESSCHECK);
		issue.setValue("requestnum", line.getString("requestnum"), NOACCESSCHECK);
		issue.setValue("issueto", line.getString("issueto"), NOACCESSCHECK);
	}
}
