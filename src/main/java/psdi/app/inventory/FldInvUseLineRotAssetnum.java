/*
 * Validates and defaults the rotating asset chosen on an inventory usage line. validate blocks a
 * rotating return with no issue and runs the asset checks. It has the owning usage document check
 * the number against its other lines, then checks the asset's location by transaction type.
 * Finally it unlocks newassetnum only if the asset already exists in the destination site. action
 * copies the item, bin, condition codes and a default issue cost from the asset. getList offers
 * top-level assets that are not decommissioned, at the source or return location, and not already
 * on a staged or shipped usage awaiting receipt.
 */
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.app.asset.AssetRemote;
import psdi.app.asset.FldAssetnum;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FldInvUseLineRotAssetnum extends FldAssetnum {

	/**
	 * Holds the asset last read from this field's set; action and validateIssueandReturn each
	 * reload it before use.
	 */
	AssetRemote assetMbo = null;

	public FldInvUseLineRotAssetnum(MboValue mbv) throws MXException, RemoteException {
		super(mbv, "ROTATING");
		String[] target = { "rotassetnum" };
		String[] source = { "assetnum" };
		// A lookup writes the chosen asset's assetnum into rotassetnum.
		setLookupKeyMapInOrder(target, source);
	}

	@Override
	public void validate() throws MXException, RemoteException {
		if (getMboValue().isNull()) {
			return;
		}
		// a rotating item can only be returned against an issue, so a null
		// issueid on a return is rejected.
		InvUseLine invUseLine = (InvUseLine) getMboValue().getMbo();
		if (invUseLine.isRotating() && invUseLine.isReturn() && invUseLine.isNull("issueid")) {
			throw new MXApplicationException("inventory", "SelRotItemsToReturn");
		}

		// The parent asset checks run only after the return rule has passed.
		super.validate();
		MboRemote owner = invUseLine.getOwner();
		// The duplicate check needs a usage document as the direct owner; without one it is
		// skipped.
		if (owner != null && owner.isBasedOn("InvUse")) {
			InvUse invuse = (InvUse) owner;
			invuse.checkRotAssetNumList(invUseLine.getString("rotassetnum"), invUseLine);
		}

		// transfers and issues/returns check the asset's location differently
		if (((InvUseLine) getMboValue().getMbo()).isTransfer()) {
			validateTransfer();
		} else {
			validateIssueandReturn();
		}
		// If the asset already exists in the destination site, a new number may be given;
		// otherwise newassetnum is cleared and locked.
		if (invUseLine.checkRotatingAssetExistInToSite(invUseLine.getString("rotassetnum"))) {
			invUseLine.setFieldFlag("newassetnum", READONLY, false);
		} else {
			invUseLine.setValueNull("newassetnum", NOACCESSCHECK);
			invUseLine.setFieldFlag("newassetnum", READONLY, true);
		}
	}

	@Override
	public void action() throws MXException, RemoteException {
		super.action();

		// This runs after super.action() and reads the first asset of the field's set.
		assetMbo = (AssetRemote) getMboSet().getMbo(0);
		InvUseLine invUseLine = (InvUseLine) getMboValue().getMbo();
		Inventory invMbo = (Inventory) invUseLine.getMboSet("INVENTORY").getMbo(0);
		// default the unit cost from the asset's condition
		if (invMbo != null && assetMbo != null) {
			// The default issue cost is taken for the asset's condition code, so assets in
			// different conditions can default to different costs.
			invUseLine.setValue("unitcost", invMbo.getDefaultIssueCost(assetMbo, assetMbo.getString("conditioncode")),
					NOACCESSCHECK);
		}
		// copy item, bin and condition from the rotating asset

		if (assetMbo != null && assetMbo.isRotating()) {
			// Item and bin are copied only from a rotating asset; a non-rotating one leaves the
			// line's values as they are.
			invUseLine.setValue("itemnum", assetMbo.getString("itemnum"), NOACCESSCHECK);
			invUseLine.setValue("frombin", assetMbo.getString("binnum"), NOACCESSCHECK);
			if (!assetMbo.isNull("conditioncode")) {
				// A null condition code leaves both condition fields untouched.
				invUseLine.setValue("fromconditioncode", assetMbo.getString("conditioncode"), NOACCESSCHECK);
				invUseLine.setValue("toconditioncode", assetMbo.getString("conditioncode"), NOACCESSCHECK);
			}
		}
	}

	@Override
	public MboSetRemote getList() throws MXException, RemoteException {
		InvUseLineRemote invUseLine = (InvUseLineRemote) getMboValue().getMbo();

		String status = getTranslator().toExternalList("LOCASSETSTATUS", "DECOMMISSIONED", invUseLine);
		// parent is null limits the list to top-level assets.
		String criteria = "status not in (" + status + ") and parent is null";

		// when the item is filled in, list only the assets linked to it
		if (!getMboValue("itemnum").isNull()) {
			criteria += " and itemnum=:itemnum and itemsetid = :itemsetid";
		} else {
			// Without an item, the list still only holds assets tied to some item.
			criteria += " and itemnum is not null";
		}

		// Issues and transfers search the source store, while returns search the location being
		// returned from; a blank location adds no filter.
		if (invUseLine.isIssue() || invUseLine.isTransfer()) {
			if (!invUseLine.getString("fromstoreloc").equals("")) {
				criteria += " and location=:fromstoreloc";
			}
		} else if (invUseLine.isReturn() && !invUseLine.getString("location").equals("")) {
			// if isreturn and location != null then add criteria location=:location
			criteria += " and location=:location";
		}
		if (!getMboValue("itemnum").isNull()) {
			// This excludes assets already on a split line of a usage document whose status maps
			// to STAGED or SHIPPED and whose receipts map to NONE. With an item, the subquery also
			// matches the asset's item, item set, location and site.
			criteria += " and assetnum not in "
					+ "(select rotassetnum from invuselinesplit where itemnum=asset.itemnum and itemsetid=asset.itemsetid " + " and fromstoreloc=asset.location and siteid=asset.siteid"
					+ " and invusenum in ( select invusenum from invuse " + " where siteid=asset.siteid "
					+ " and status in ( select value from synonymdomain where domainid = 'INVUSESTATUS' and maxvalue in ('STAGED', 'SHIPPED')) "
					+ " and receipts in ( select value from synonymdomain where domainid='RECEIPTS' and maxvalue in ('NONE') )) )";
		} else {
			// Without an item, only the site is matched, so any such pending asset in the site is
			// excluded.
			criteria += " and assetnum not in " + "(select rotassetnum from invuselinesplit where siteid=asset.siteid"
					+ " and invusenum in ( select invusenum from invuse  " + " where siteid=asset.siteid"
					+ " and status in ( select value from synonymdomain where domainid = 'INVUSESTATUS' and maxvalue in ('STAGED', 'SHIPPED')) "
					+ " and receipts in ( select value from synonymdomain where domainid='RECEIPTS' and maxvalue in ('NONE') )) )";
		}
		setListCriteria(criteria);
		return super.getList();
	}

	/**
	 * Requires a rotating asset located where the line moves it from: fromstoreloc for an issue,
	 * location for a return. An issue with no fromstoreloc is rejected. An asset with no location
	 * passes, and the comparison ignores case. For example, an asset at CENTRAL passes an issue
	 * from central but fails one from EAST. A mismatch on a return raises the return message
	 * instead.
	 */
	public void validateIssueandReturn() throws MXException, RemoteException {
		assetMbo = (AssetRemote) getMboSet().getMbo(0);
		if (assetMbo == null || !assetMbo.isRotating()) {
			throw new MXApplicationException("inventory", "invalidRotAssetItem");
		}
		String assetLoc = assetMbo.getString("location");
		String moveFromLoc = "";
		if (invUseLine.isIssue() && getMboValue("fromstoreloc").isNull()) {
			throw new MXApplicationException("inventory", "cannotIssueNoStoreloc");
		} else if (invUseLine.isIssue() && !getMboValue("fromstoreloc").isNull()) {
			moveFromLoc = getMboValue("fromstoreloc").getString();
		} else if (invUseLine.isReturn() && !getMboValue("location").isNull()) {
			moveFromLoc = getMboValue("location").getString();
		}
		if ((assetLoc != null && !assetLoc.equals("")) && (!assetLoc.equalsIgnoreCase(moveFromLoc))) {
			if (invUseLine.isReturn()) {
				throw new MXApplicationException("inventory", "SelRotItemsToReturn");
			}
			throw new MXApplicationException("inventory", "invalidRotAssetLocation");
		}
		// The rotating asset cannot also be the asset the line is charged to.
		if (!getMboValue("assetnum").isNull() && (getMboValue().getString()).equals(getMboValue("assetnum").getString())) {
			throw new MXApplicationException("inventory", "SameAssetAndRotasset");
		}
	}

	/**
	 * Transfers read the asset through the line's ROTASSET relationship. The location is compared
	 * only when fromstoreloc is set, and an asset with no location passes.
	 */
	public void validateTransfer() throws MXException, RemoteException {
		MboSetRemote assetSet = invUseLine.getMboSet("ROTASSET");
		AssetRemote asset = (AssetRemote) assetSet.getMbo(0);
		// the asset must exist and be rotating
		if (asset == null || !asset.isRotating()) {
			throw new MXApplicationException("inventory", "invalidRotAssetItem");
		}
		if (!getMboValue("fromstoreloc").isNull()) {
			String assetLoc = asset.getString("location");
			if ((assetLoc != null && !assetLoc.equals(""))
					&& (!assetLoc.equalsIgnoreCase(getMboValue("fromstoreloc").getString()))) {
				throw new MXApplicationException("inventory", "invalidRotAssetLocation");
			}
		}
	}

	/**
	 * Field initializers run after the parent constructor has bound the MboValue, so this holds
	 * the line itself; the helper checks read it instead of fetching the mbo again.
	 */
	InvUseLine invUseLine = (InvUseLine) getMboValue().getMbo();
}
