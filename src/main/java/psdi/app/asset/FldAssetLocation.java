/*
 * Sets up an asset's location field and what depends on it. action adjusts bin, inventory cost,
 * item requirement and parent flags depending on whether the location is blank, a storeroom or
 * something else, and may clear the parent. validate checks storeroom authorisation and the item's
 * inventory status there. getList limits the lookup to the asset's site, excluding decommissioned
 * locations and, when an item is set, locations whose inventory for that item has an unlisted
 * status.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.app.location.FldLocation;
import psdi.app.location.LocationRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FldAssetLocation extends FldLocation
{
    public FldAssetLocation(MboValue mbv)
        throws MXException
    {
        super(mbv);
    }

    public void action()
        throws MXException, RemoteException
    {
        Asset asset = (Asset)getMboValue().getMbo();
        // Reset to false first; only the storeroom branch sets it back to true, when getBinnum
        // throws.
        asset.notifyNewInventory(false);
        if(asset.getBoolean("iscalibration"))
            asset.setPhysicalLoc();
        // A blank location clears the bin, zeroes the cost and drops the item requirement; parent
        // is unlocked only for new assets, and the early return skips all storeroom and parent
        // logic.
        if(getMboValue().isNull())
        {
            asset.setValueNull("binnum", NOACCESSCHECK);
            getMboValue("binnum").setFlag(7L, true);
            asset.setValue("invcost", 0.0D, NOACCESSCHECK);
            getMboValue("invcost").setFlag(7L, true);
            asset.setFieldFlag("itemnum", REQUIRED, false);
            asset.setFieldFlag("itemsetid", REQUIRED, false);
            if(!asset.toBeAdded())
                return;
            asset.setFieldFlag("parent", READONLY, false);
            return;
        }
        // Reached only with a non-null value, so the first record of the field's lookup set is the
        // chosen location.
        LocationRemote locMbo = (LocationRemote)getMboSet().getMbo(0);
        if(locMbo.isStore())
        {
            asset.setFieldFlag("itemnum", REQUIRED, true);
            asset.setFieldFlag("itemsetid", REQUIRED, true);
            // A new asset going into a storeroom loses its parent, and the parent is locked.
            if(asset.toBeAdded())
            {
                getMboValue("parent").setValueNull(2L);
                asset.setFieldFlag("parent", READONLY, true);
            }
        } else
        {
            asset.setFieldFlag("itemnum", REQUIRED, false);
            asset.setFieldFlag("itemsetid", REQUIRED, false);
            if(asset.toBeAdded())
                asset.setFieldFlag("parent", READONLY, false);
        }
        if(locMbo.isStore())
        {
            getMboValue("binnum").setFlag(7L, false);
            getMboValue("invcost").setFlag(7L, false);
            // A getBinnum failure is swallowed here and reported through notifyNewInventory(true)
            // instead of stopping the action.
            try
            {
                asset.getBinnum();
            }
            catch(MXException mxe)
            {
                asset.notifyNewInventory(true);
            }
        } else
        {
            asset.setValueNull("binnum", NOACCESSCHECK);
            asset.setValue("invcost", 0.0D, 11L);
            getMboValue("binnum").setFlag(7L, true);
            getMboValue("invcost").setFlag(7L, true);
        }
        // Parent reconciliation runs only for a location outside the primary system when a parent
        // is set.
        if(locMbo.inPrimarySystem() || getMboValue("parent").isNull())
            return;
        String initialParent = getMboValue("parent").getInitialValue().asString();
        String nowParent = getMboValue("parent").getString();
        MboRemote parentMbo = asset.getMboSet("PARENT").getMbo(0);
        String loc = getMboValue().getString();
        // The parent is a candidate for clearing when its location is blank or differs from the
        // new one and the parent was not changed in this edit; e.g. parent at "A", asset moved to
        // "B", parent untouched.
        if(parentMbo != null && (parentMbo.isNull("location") || !parentMbo.isNull("location") && !loc.equals(parentMbo.getString("location"))) && nowParent.equalsIgnoreCase(initialParent))
        {
            MboRemote owner = asset.getOwner();
            // The parent is kept when this asset is edited through the ASSETCHILDREN set of a
            // modified owner asset.
            if(owner == null || !(owner instanceof AssetRemote) || !owner.isModified() || !asset.getThisMboSet().getRelationName().equalsIgnoreCase("ASSETCHILDREN"))
                asset.setValueNull("parent", NOACCESSCHECK);
        }
    }

    public void validate()
        throws MXException, RemoteException
    {
        // A blank location needs no validation, which matches action's blank branch.
        if(getMboValue().isNull())
            return;
        super.validate();
        Asset asset = (Asset)getMboValue().getMbo();
        LocationRemote locMbo = (LocationRemote)getMboSet().getMbo(0);
        if(locMbo.isStore())
            asset.isLocAuthorized(locMbo);
        asset.getIssueUnitForItem(getMboValue().getString());
        // Only the first inventory record's status is checked, converted to its internal value
        // before comparing with OBSOLETE and PENDING.
        if(!getMboValue("itemnum").isNull())
        {
            MboSetRemote invSet = asset.getMboSet("INVENTORY");
            if(!invSet.isEmpty())
            {
                String maxStatus = getTranslator().toInternalString("ITEMSTATUS", invSet.getMbo(0).getString("status"));
                if(maxStatus.equals("OBSOLETE") || maxStatus.equals("PENDING"))
                {
                    String param[] = {
                        getMboValue().getMbo().getString("itemnum"), "Inventory"
                    };
                    if(BidiUtils.isBidiEnabled())
                        param[0] = BidiUtils.buildAndPush(getMboValue().getMbo().getName(), "itemnum", param[0], getMboValue().getMbo().getUserInfo().getLangCode());
                    throw new MXApplicationException("item", "ActionNotAllowedInvalidStatus", param);
                }
            }
        }
    }

    public MboSetRemote getList()
        throws MXException, RemoteException
    {
        MboRemote mbo = getMboValue().getMbo();
        // A zombie record gets the superclass list without site or item filtering.
        if(mbo.isZombie())
            return super.getList();
        SqlFormat sqfSite = null;
        String status = getTranslator().toExternalList("LOCASSETSTATUS", "DECOMMISSIONED", mbo);
        // The external values of DECOMMISSIONED are inlined, while the site is bound through
        // SqlFormat.
        String criteriaName = "(siteid =:1) and status not in (" + status + ")";
        sqfSite = new SqlFormat(getMboValue().getMbo().getUserInfo(), criteriaName);
        sqfSite.setObject(1, "SITE", "SITEID", mbo.getString("siteid"));
        criteriaName = sqfSite.format();
        SqlFormat sqf = null;
        String sql = "";
        // With an item set, a location qualifies if it has no inventory row for item, site and
        // item set, or has one whose status is ACTIVE, PLANNING or PENDOBS.
        if(!mbo.isNull("itemnum"))
        {
            String statusList[] = {
                "ACTIVE", "PLANNING", "PENDOBS"
            };
            String validStatus = getTranslator().toExternalList("ITEMSTATUS", statusList);
            sql = "  and ( ( not exists ( select 1 from inventory where itemnum=:1 and location=locations.location and siteid=:2 and itemsetid = :3 ))";
            sql = sql + " or ( exists ( select 1 from inventory where itemnum = :1 and location = locations.location and siteid=:2 and itemsetid = :3 and status in (" + validStatus + "))) )";
            sqf = new SqlFormat(getMboValue().getMbo().getUserInfo(), sql);
            sqf.setObject(1, "INVENTORY", "ITEMNUM", mbo.getString("itemnum"));
            sqf.setObject(2, "INVENTORY", "SITEID", mbo.getString("siteid"));
            sqf.setObject(3, "INVENTORY", "ITEMSETID", mbo.getString("itemsetid"));
            criteriaName = criteriaName.concat(sqf.format());
        }
        // The combined criteria must be set before the superclass builds the list.
        setListCriteria(criteriaName);
        return super.getList();
    }
}
