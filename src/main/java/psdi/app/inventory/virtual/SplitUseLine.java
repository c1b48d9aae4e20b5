/*
 * Builds split rows for an inventory usage line. autoSplitRecords picks a strategy by item type
 * and adds one split row per chosen asset or balance. Plain items fill the quantity greedily from
 * the default-bin balance first, then from other balances in binnum order. Lotted items walk the
 * INVBALANCESLOT set. In both cases the owning InvUse keeps a qtyMap of remaining quantity per
 * invbalancesid, so sibling lines do not claim the same stock twice. Rotating items take whole
 * assets and record them in the owner's used-asset list. Allocation only happens when the owner is
 * based on InvUse; otherwise nothing is added.
 */
package psdi.app.inventory.virtual;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import psdi.app.asset.AssetRemote;
import psdi.app.inventory.InvBalancesRemote;
import psdi.app.inventory.InvUse;
import psdi.app.inventory.Inventory;
import psdi.app.item.ItemRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.NonPersistentMbo;
import psdi.server.MXServer;
import psdi.util.MXException;

public class SplitUseLine extends NonPersistentMbo implements SplitUseLineRemote {
	MboRemote invUseLineMbo = null;

	public SplitUseLine(MboSet ms) throws MXException, RemoteException {
		super(ms);

	}

	public void init() throws MXException {
		super.init();
		String[] alwaysReadOnly = { "invuselinenum", "rotating", "itemnum", "itemsetid", "frombin", "fromlot",
				"curbal", "totcurbal", "totavlbalance", "usetype", "description" };
		setFieldFlag(alwaysReadOnly, READONLY, true);
	}

	public void add() throws MXException, RemoteException {
		super.add();
		// Each new row gets a random UUID string in contentuid, so rows can be told apart before
		// they have other keys.
		setValue("contentuid", UUID.randomUUID().toString(), 11L);
	}

	public void autoSplitRecords(MboSetRemote lineSplitSet) throws MXException, RemoteException {

		// Rotating takes precedence over lotted, and a missing ITEM record falls through to the
		// plain balance split.
		ItemRemote item = (ItemRemote) getMboSet("ITEM").getMbo(0);
		if ((item != null) && (item.isRotating())) {
			splitRecordsForRotItems(lineSplitSet);
		} else if ((item != null) && (item.isLotted())) {
			splitRecordsForLotItems(lineSplitSet);
		} else {
			splitRecords(lineSplitSet);
		}
	}

	public void splitRecords(MboSetRemote lineSplitSet) throws MXException, RemoteException {

		// The LinkedHashMap keeps allocation order, so split rows come out with the default bin
		// first, then by binnum.
		LinkedHashMap<InvBalancesRemote, Double> splitQtyMap = splitQty();

		int i = 0;
		MboRemote linesplit = null;
		for (Iterator it = splitQtyMap.entrySet().iterator(); it.hasNext();) {
			Map.Entry invBalQtyPair = (Map.Entry) it.next();

			InvBalancesRemote invBalkey = (InvBalancesRemote) invBalQtyPair.getKey();

			if (invBalkey == null) {
				continue;
			}
			Double value = (Double) invBalQtyPair.getValue();
			// One split row is appended per allocated balance, carrying its lot, bin and allocated
			// quantity.
			linesplit = lineSplitSet.addAtEnd(2L);

			setFieldsForSplit(linesplit, invBalkey, value.doubleValue());

			i++;
		}
	}

	public void splitRecordsForRotItems(MboSetRemote lineSplitSet) throws MXException, RemoteException {

		ArrayList<MboRemote> rotatingList = splitQtyforRotating();

		MboRemote linesplit = null;
		for (int i = 0; i < rotatingList.size(); i++) {
			AssetRemote asset = (AssetRemote) rotatingList.get(i);
			String rotAssetnum = asset.getString("assetnum");
			String binnum = asset.getString("binnum");
			linesplit = lineSplitSet.addAtEnd(2L);
			// Each rotating row stands for exactly one asset, so its quantity is locked.
			linesplit.setFieldFlag("quantity", READONLY, true);
			setFieldsForSplitRotating(linesplit, binnum, rotAssetnum);
		}
	}

	public void splitRecordsForLotItems(MboSetRemote lineSplitSet) throws MXException, RemoteException {
		LinkedHashMap<InvBalancesRemote, Double> LottedList = splitQtyforLotItems();

		for (Iterator it = LottedList.entrySet().iterator(); it.hasNext();) {
			Map.Entry invBalQtyPair = (Map.Entry) it.next();

			InvBalancesRemote invBalkey = (InvBalancesRemote) invBalQtyPair.getKey();
			if (invBalkey == null) {
				continue;
			}
			// Looking the value up by key gives the same Double as the entry's value.
			Double value = LottedList.get(invBalkey);
			MboRemote linesplit = lineSplitSet.addAtEnd(2L);

			setFieldsForSplit(linesplit, invBalkey, value.doubleValue());
		}
	}

	public void setFieldsForSplitRotating(MboRemote linesplit, String frombin, String rotassetnum)
			throws MXException, RemoteException {
		linesplit.setValue("frombin", frombin, NOACCESSCHECK);
		// rotassetnum is set before ROTASSET is read, so the relationship resolves to the asset
		// just assigned.
		linesplit.setValue("rotassetnum", rotassetnum, 3L);
		AssetRemote rotAsset = (AssetRemote) linesplit.getMboSet("ROTASSET").getMbo(0);
		Inventory inventory = (Inventory) getMboSet("INVENTORY").getMbo(0);
		// The unit cost is the inventory's default issue cost for that asset under the split row's
		// fromconditioncode.
		double issueCost = inventory.getDefaultIssueCost(rotAsset, linesplit.getString("fromconditioncode"));
		linesplit.setValue("unitcost", issueCost, NOACCESSCHECK);
	}

	public void setFieldsForSplit(MboRemote linesplit, MboRemote invBal, double qty)
			throws MXException, RemoteException {
		linesplit.setValue("fromlot", invBal.getString("lotnum"), NOACCESSCHECK);
		linesplit.setValue("frombin", invBal.getString("binnum"), NOACCESSCHECK);
		linesplit.setValue("quantity", qty, NOACCESSCHECK);
	}

	public LinkedHashMap<InvBalancesRemote, Double> splitQty() throws MXException, RemoteException {
		MboSetRemote invBalSet = getMboSet("INVBALANCESCC");
		invBalSet.setOrderBy("binnum");
		// reset re-queries, so the new binnum ordering actually applies to the second pass.
		invBalSet.reset();
		LinkedHashMap<InvBalancesRemote, Double> invBalanceMap = new LinkedHashMap();
		MboRemote owner = getOwner();
		// usetype is mapped to its internal value, so the comparison works whatever synonym is
		// shown.
		boolean isTransfer = getTranslator().toInternalString("INVUSETYPE", getString("usetype"))
				.equalsIgnoreCase("TRANSFER");
		// The set name includes invuselineid, giving each line its own cached set.
		MboRemote invUseLine = getMboSet("$INVUSELINE" + getInt("invuselineid"), "INVUSELINE",
				"invuselineid=:invuselineid").getMbo(0);
		boolean canUseInvBal = true;
		if ((owner != null) && (owner.isBasedOn("InvUse"))) {
			HashMap<Integer, Double> qtyMap = ((InvUse) owner).getQtyMap();
			double qtyRemaining = getDouble("quantity");
			double qtyAvbl = 0.0D;
			String defaultbin = getMboSet("INVENTORY").getMbo(0).getString("binnum");
			// This is null when there is no default-bin record, or when the condition code does
			// not match for a condition-enabled item.
			InvBalancesRemote invBalMbo = (InvBalancesRemote) getInvBalancesDefaultbin();
			if (invBalMbo != null) {
				qtyAvbl = invBalMbo.getDouble("curbal");

				Integer keyId = invBalMbo.getInt("invbalancesid");

				if (qtyAvbl > 0.0D) {
					// For a transfer within the same storeroom and site, the balance that equals
					// the destination bin, condition and lot is not used as a source.
					if ((invUseLine != null) && (isTransfer)
							&& (invUseLine.getString("fromstoreloc")
									.equalsIgnoreCase(invUseLine.getString("tostoreloc")))
							&& (invUseLine.getString("siteid").equalsIgnoreCase(invUseLine.getString("tositeid")))
							&& (invUseLine.getString("tobin").equals(invBalMbo.getString("binnum")))
							&& (invUseLine.getString("toconditioncode")
									.equals(invBalMbo.getString("conditioncode")))
							&& (invUseLine.getString("tolot").equals(invBalMbo.getString("lotnum")))) {
						canUseInvBal = false;
					}
					if (canUseInvBal) {
						double qty = 0.0D;
						// A qtyMap entry holds what earlier lines left on this balance and
						// replaces curbal. Example: 10 left and 4 needed puts 4 in the result,
						// stores 6 and sets remaining to 0. With 3 left and 4 needed, it puts 3,
						// stores 0 and leaves 1 remaining.
						if (qtyMap.containsKey(keyId)) {
							qtyAvbl = qtyMap.get(keyId).doubleValue();
							if (qtyAvbl > 0.0D) {
								if (qtyAvbl > qtyRemaining) {
									qty = qtyAvbl - qtyRemaining;
									invBalanceMap.put(invBalMbo, Double.valueOf(qtyRemaining));
									qtyRemaining = 0.0D;
								} else {
									qty = 0.0D;
									qtyRemaining -= qtyAvbl;
									invBalanceMap.put(invBalMbo, Double.valueOf(qtyAvbl));
								}
								((InvUse) owner).removeQtyMap(keyId);
								((InvUse) owner).setQtyMap(keyId, qty);
							}
						} else {
							if (invBalMbo.getDouble("curbal") > qtyRemaining) {
								qty = invBalMbo.getDouble("curbal") - qtyRemaining;
								invBalanceMap.put(invBalMbo, Double.valueOf(qtyRemaining));
								qtyRemaining = 0.0D;
							} else {
								qty = 0.0D;
								// qtyAvbl still holds curbal from above here, so the whole balance
								// is taken.
								qtyRemaining -= qtyAvbl;
								invBalanceMap.put(invBalMbo, Double.valueOf(qtyAvbl));
							}
							((InvUse) owner).setQtyMap(keyId, qty);
						}
					}
				}
			}
			// The second pass is only for quantity the default bin could not cover.
			if (qtyRemaining > 0.0D) {
				for (int i = 0;; i++) {
					invBalMbo = (InvBalancesRemote) invBalSet.getMbo(i);

					if ((invBalMbo == null) || (qtyRemaining <= 0.0D)) {
						break;
					}
					double qty = 0.0D;
					if ((invUseLine != null) && (isTransfer)
							&& (invUseLine.getString("fromstoreloc")
									.equalsIgnoreCase(invUseLine.getString("tostoreloc")))
							&& (invUseLine.getString("siteid").equalsIgnoreCase(invUseLine.getString("tositeid")))
							&& (invUseLine.getString("tobin").equals(invBalMbo.getString("binnum")))
							&& (invUseLine.getString("toconditioncode")
									.equals(invBalMbo.getString("conditioncode")))
							&& (invUseLine.getString("tolot").equals(invBalMbo.getString("lotnum")))) {
						// Same destination exclusion as in the first pass.
						continue;
					}
					// Every balance in the default bin is skipped here, whatever its lot or
					// condition, because that bin was handled first.
					if (invBalMbo.getString("binnum").equals(defaultbin)) {
						continue;
					}
					Integer keyId = invBalMbo.getInt("invbalancesid");

					qtyAvbl = invBalMbo.getDouble("curbal");
					if (qtyMap.containsKey(keyId)) {
						qtyAvbl = qtyMap.get(keyId).doubleValue();
						if (qtyAvbl <= 0.0D) {
							// A balance already used up by earlier lines is skipped.
							continue;
						}
						if (qtyAvbl > qtyRemaining) {
							qty = qtyAvbl - qtyRemaining;
							invBalanceMap.put(invBalMbo, Double.valueOf(qtyRemaining));
							qtyRemaining = 0.0D;
						} else {
							qty = 0.0D;
							qtyRemaining -= qtyAvbl;
							invBalanceMap.put(invBalMbo, Double.valueOf(qtyAvbl));
						}
						((InvUse) owner).removeQtyMap(keyId);
						((InvUse) owner).setQtyMap(keyId, qty);
					} else {

						qtyAvbl = invBalMbo.getDouble("curbal");
						if (qtyAvbl <= 0.0D) {
							continue;
						}
						if (qtyAvbl > qtyRemaining) {
							qty = qtyAvbl - qtyRemaining;
							invBalanceMap.put(invBalMbo, Double.valueOf(qtyRemaining));
							qtyRemaining = 0.0D;
						} else {
							qty = 0.0D;
							qtyRemaining -= qtyAvbl;
							invBalanceMap.put(invBalMbo, Double.valueOf(qtyAvbl));
						}
						((InvUse) owner).setQtyMap(keyId, qty);
					}
				}
			}
		}
		// The result is empty when the owner is not an InvUse.
		return invBalanceMap;
	}

	public MboRemote getInvBalancesDefaultbin() throws MXException, RemoteException {
		Inventory inventory = (Inventory) getMboSet("INVENTORY").getMbo(0);
		String defaultbin = inventory.getString("binnum");
		// Looks up the balance in the default bin for this line's fromlot and fromconditioncode.
		InvBalancesRemote invBalMbo = (InvBalancesRemote) inventory.getInvBalanceRecord(defaultbin,
				getString("fromlot"), getString("fromconditioncode"));
		if (invBalMbo != null) {
			double qtyAvbl = invBalMbo.getDouble("curbal");

			// A condition mismatch only returns null when curbal is positive; a zero or negative
			// record is returned as is.
			if (qtyAvbl > 0.0D) {
				ItemRemote item = (ItemRemote) getMboSet("ITEM").getMbo(0);
				if ((item != null) && (item.isConditionEnabled())
						&& (!getString("fromconditioncode").equals(invBalMbo.getString("conditioncode")))) {
					return null;
				}
			}
		}
		return invBalMbo;
	}

	public ArrayList<MboRemote> splitQtyforRotating() throws MXException, RemoteException {
		ArrayList<MboRemote> rotatingList = new ArrayList();

		AssetRemote assetMbo = null;

		MboSetRemote assetSet = getMboSet("ROTASSET");

		// The internal status is turned into its external synonyms list, so the SQL matches the
		// stored status values.
		String status = getTranslator().toExternalList("LOCASSETSTATUS", "DECOMMISSIONED", this);
		// Excludes decommissioned assets, child assets, and assets already on split rows of usage
		// documents that are staged or shipped with no receipts.
		String sqlWhere = "status not in (" + status + ") and parent is null"
				+ " and assetnum not in (select rotassetnum from invuselinesplit where itemnum=asset.itemnum and itemsetid=asset.itemsetid and fromstoreloc=asset.location "
				+ " and siteid=asset.siteid and rotassetnum is not null and invusenum in"
				+ " ( select invusenum from invuse  where siteid=asset.siteid "
				+ " and status in ( select value from synonymdomain where domainid = 'INVUSESTATUS' and maxvalue in ('STAGED', 'SHIPPED'))"
				+ " and receipts in ( select value from synonymdomain where domainid='RECEIPTS' and maxvalue in ('NONE'))))";

		assetSet.setWhere(sqlWhere);

		assetSet.setOrderBy("assetnum");
		assetSet.reset();
		int i = 0;
		// The quantity counts assets: each chosen asset lowers it by 1. For example, 3 takes the
		// first three unused assets in assetnum order.
		double qtyRemaining = getDouble("quantity");
		i = 0;
		MboRemote owner = getOwner();
		if ((owner != null) && (owner.isBasedOn("InvUse"))) {
			// rotating assets already taken by other split lines
			ArrayList<String> usedRotAsset = ((InvUse) owner).getUsedRotAssetList();

			for (; ((assetMbo = (AssetRemote) assetSet.getMbo(i)) != null) && (qtyRemaining != 0.0D); i++) {
				// Assets taken by sibling lines are skipped. Each pick is added to the owner's
				// list, so later lines skip it too.
				if ((qtyRemaining > 0.0D) && (!usedRotAsset.contains(assetMbo.getString("assetnum")))) {

					rotatingList.add(assetMbo);
					((InvUse) owner).addToUsedRotAssetList(assetMbo.getString("assetnum"));
					qtyRemaining -= 1.0D;
				}
			}
		}
		return rotatingList;

	}

	public LinkedHashMap<InvBalancesRemote, Double> splitQtyforLotItems() throws MXException, RemoteException {
		InvBalancesRemote invBalMbo = null;

		double qtyRemaining = getDouble("quantity");
		double qtyAvbl = 0.0D;
		boolean isTransfer = getTranslator().toInternalString("INVUSETYPE", getString("usetype"))
				.equalsIgnoreCase("TRANSFER");
		MboRemote invUseLine = getMboSet("$INVUSELINE" + getInt("invuselineid"), "INVUSELINE",
				"invuselineid=:invuselineid").getMbo(0);
		LinkedHashMap<InvBalancesRemote, Double> invBalanceMap = new LinkedHashMap();
		MboRemote owner = getOwner();
		if ((owner != null) && (owner.isBasedOn("InvUse"))) {
			HashMap<Integer, Double> qtyMap = ((InvUse) owner).getQtyMap();

			int j = 0;
			// Unlike splitQty, there is no default-bin preference; balances are taken in the set's
			// own order.
			MboSetRemote invBalSet = getMboSet("INVBALANCESLOT");
			for (j = 0; ((invBalMbo = (InvBalancesRemote) invBalSet.getMbo(j)) != null)
					&& (qtyRemaining > 0.0D); j++) {
				qtyAvbl = invBalMbo.getDouble("curbal");
				// A zero or negative curbal is skipped before qtyMap is consulted, even if the map
				// holds a value for it.
				if (qtyAvbl <= 0.0D) {
					continue;
				}
				if ((invUseLine != null) && (isTransfer)
						&& (invUseLine.getString("fromstoreloc").equalsIgnoreCase(invUseLine.getString("tostoreloc")))
						&& (invUseLine.getString("siteid").equalsIgnoreCase(invUseLine.getString("tositeid")))
						&& (invUseLine.getString("tobin").equals(invBalMbo.getString("binnum")))
						&& (invUseLine.getString("toconditioncode")
								.equals(invBalMbo.getString("conditioncode")))
						&& (invUseLine.getString("tolot").equals(invBalMbo.getString("lotnum")))) {
					continue;
				}
				int keyId = invBalMbo.getInt("invbalancesid");
				double qty = 0.0D;
				if (qtyMap.containsKey(Integer.valueOf(keyId))) {
					qtyAvbl = qtyMap.get(Integer.valueOf(keyId)).doubleValue();
					if (qtyAvbl <= 0.0D) {
						continue;
					}
					if (qtyAvbl > qtyRemaining) {
						qty = qtyAvbl - qtyRemaining;
						invBalanceMap.put(invBalMbo, Double.valueOf(qtyRemaining));
						qtyRemaining = 0.0D;
					} else {
						qty = 0.0D;
						qtyRemaining -= qtyAvbl;
						invBalanceMap.put(invBalMbo, Double.valueOf(qtyAvbl));
					}
					((InvUse) owner).removeQtyMap(Integer.valueOf(keyId));
					((InvUse) owner).setQtyMap(Integer.valueOf(keyId), qty);
				} else {
					// curbal is already known to be positive from the check above, so no zero test
					// is needed in this branch.
					qtyAvbl = invBalMbo.getDouble("curbal");
					if (qtyAvbl > qtyRemaining) {
						qty = qtyAvbl - qtyRemaining;
						invBalanceMap.put(invBalMbo, Double.valueOf(qtyRemaining));
						qtyRemaining = 0.0D;
					} else {
						qty = 0.0D;
						qtyRemaining -= qtyAvbl;
						invBalanceMap.put(invBalMbo, Double.valueOf(qtyAvbl));
					}
					((InvUse) owner).setQtyMap(Integer.valueOf(keyId), qty);
				}
			}
		}
		return invBalanceMap;
	}

	/**
	 * Returns true only when the balance's useby date is before the start of today on the server
	 * date. A lot whose useby is today, a null balance, or a null useby all give false.
	 */
	public boolean checkLot(MboRemote invBal) throws MXException, RemoteException {
		if (invBal != null) {
			Date currentUseBy = invBal.getDate("useby");
			Calendar currentUseByCal = null;
			if (currentUseBy != null) {
				currentUseByCal = Calendar.getInstance();
				currentUseByCal.setTime(currentUseBy);
				Date now = MXServer.getMXServer().getDate();
				Calendar nowCal = Calendar.getInstance();
				nowCal.setTime(now);
				// Calendar fields 11 to 14 are HOUR_OF_DAY, MINUTE, SECOND and MILLISECOND;
				// zeroing them gives midnight today.
				nowCal.set(11, 0);
				nowCal.set(12, 0);
				nowCal.set(13, 0);
				nowCal.set(14, 0);
				if (currentUseByCal.before(nowCal)) {
					return true;
				}
			}
		}
		return false;
	}
	
	@Override
	public void delete(long accessModifier) throws MXException, RemoteException {
		super.delete(accessModifier);
		// Deleting this row also deletes its LINESPLIT rows after the parent delete runs.
		getMboSet("LINESPLIT").deleteAll(2L);
	}
}
