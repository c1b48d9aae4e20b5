package psdi.app.asset;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.app.location.LocationRemote;
import psdi.app.pm.PM;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * An asset of a site: where it stands (LOCATION), the rotating item it is an instance of
 * (ITEMNUM), and, for a linear asset (ISLINEAR), the measures it runs from and to.
 */
public class Asset extends Mbo implements AssetRemote
{
    /**
     * Set where the asset's item has no inventory at its storeroom, so that saving the asset
     * adds that inventory.
     */
    private boolean newInventory = false;

    public Asset(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * A new asset's ASSETID is its unique id (ASSETUID), as the seed rows have it.
     */
    public void add() throws MXException, RemoteException
    {
        // super.add comes first so that ASSETUID is set before it is copied; an ASSETID already
        // given is kept.
        super.add();
        if (isNull("assetid"))
            setValue("assetid", getLong("assetuid"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }

    /**
     * An asset is rotating when it is an instance of a rotating item.
     */
    public boolean isRotating() throws MXException, RemoteException
    {
        // An asset with no item is never rotating, and ITEM is not read.
        if (isNull("itemnum"))
            return false;
        // Only the first row of ITEM counts, and no row means not rotating.
        MboRemote item = getMboSet("ITEM").getMbo(0);
        return item != null && item.getBoolean("rotating");
    }

    /**
     * Says whether the asset's item is to get new inventory at its storeroom when the asset
     * is saved.
     */
    public void notifyNewInventory(boolean newInventory)
    {
        // Read by save and reset there after one use.
        this.newInventory = newInventory;
    }

    /**
     * A calibration asset's physical location follows the location it is put at.
     */
    public void setPhysicalLoc() throws MXException, RemoteException
    {
        setValue("pluscphyloc", getString("location"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }

    /**
     * The inventory of the asset's item at the location, read afresh.
     */
    private MboSetRemote getInventoryAt(String location) throws MXException, RemoteException
    {
        // A fresh set from the server, not a related set of this asset, so callers must close it.
        MboSetRemote invSet = getMboServer().getMboSet("INVENTORY", getUserInfo());
        // Only :1 takes the location passed in; item, item set and site come from this asset.
        SqlFormat sqf = new SqlFormat(this, "itemnum = :itemnum and itemsetid = :itemsetid and location = :1 and siteid = :siteid");
        sqf.setObject(1, "INVENTORY", "LOCATION", location);
        invSet.setWhere(sqf.format());
        return invSet;
    }

    /**
     * The bin that the asset takes at its storeroom: the default bin of its item's
     * inventory there.
     *
     * @throws MXApplicationException where the item has no inventory at the storeroom
     */
    public String getBinnum() throws MXException, RemoteException
    {
        MboSetRemote invSet = getInventoryAt(getString("location"));
        try
        {
            // Only the first inventory row is used.
            MboRemote inventory = invSet.getMbo(0);
            if (inventory == null)
                throw new MXApplicationException("asset", "noinventoryatstore", new Object[] {getString("itemnum"), getString("location")});
            // The bin is also stored on the asset, without validation, before it is returned.
            setValue("binnum", inventory.getString("binnum"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
            return inventory.getString("binnum");
        }
        finally
        {
            // Closed on every path, including where no inventory is found.
            invSet.close();
        }
    }

    /**
     * Refuses a storeroom at a site that the user may not reach.
     */
    public void isLocAuthorized(LocationRemote location) throws MXException, RemoteException
    {
        // Checks the site of the storeroom, which need not be the asset's own site.
        if (!getProfile().getSite(location.getString("siteid")))
            throw new MXAccessException("asset", "storeroomnotauthorized", new Object[] {location.getString("location"), location.getString("siteid")});
    }

    /**
     * The unit the asset's item is issued in at the location: that of its inventory there,
     * else that of the item, where their objects hold one; null for an asset with no item.
     */
    public String getIssueUnitForItem(String location) throws MXException, RemoteException
    {
        if (isNull("itemnum"))
            return null;
        MboSetRemote invSet = getInventoryAt(location);
        String unit;
        try
        {
            // Inventory at the location comes first; the item's unit is read only where the
            // inventory gives none.
            unit = issueUnit(invSet.getMbo(0));
        }
        finally
        {
            invSet.close();
        }
        return unit != null ? unit : issueUnit(getMboSet("ITEM").getMbo(0));
    }

    private static String issueUnit(MboRemote mbo) throws MXException, RemoteException
    {
        // No object, no ISSUEUNIT attribute on its object, or an empty value all give null rather
        // than an error.
        if (mbo == null || ((MboSet)mbo.getThisMboSet()).getMboSetInfo().getMboValueInfo("issueunit") == null || mbo.isNull("issueunit"))
            return null;
        return mbo.getString("issueunit");
    }

    /**
     * The location the asset stands at, or null.
     */
    private LocationRemote getLocation() throws MXException, RemoteException
    {
        if (isNull("location"))
            return null;
        // Only the first matching location is used.
        return (LocationRemote)getMboSet("$ASSETLOCATION", "LOCATIONS", "location = :location and siteid = :siteid").getMbo(0);
    }

    /**
     * Whether the asset stands at a storeroom.
     */
    public boolean isInventoryLocation() throws MXException, RemoteException
    {
        LocationRemote loc = getLocation();
        return loc != null && loc.isStore();
    }

    /**
     * Whether the asset stands at a location of a type that holds inventory: a storeroom, a
     * courier or a labor location.
     */
    public boolean isInventoryTypeLocation() throws MXException, RemoteException
    {
        LocationRemote loc = getLocation();
        if (loc == null)
            return false;
        // Compares internal LOCTYPE values, so the check holds whatever the external values are
        // called.
        String type = getTranslator().toInternalStringNoException("LOCTYPE", loc.getString("type"));
        return "STOREROOM".equals(type) || "COURIER".equals(type) || "LABOR".equals(type);
    }

    /**
     * Gives the target asset a copy of each of this asset's specifications (ASSETSPECCLASS).
     */
    public void copyAssetSpecToAssetSpec(MboRemote target) throws MXException, RemoteException
    {
        MboSetRemote specs = getMboSet("ASSETSPECCLASS");
        MboSetRemote targetSpecs = target.getMboSet("ASSETSPECCLASS");
        MboRemote spec;
        // Walks the set until getMbo gives null.
        for (int i = 0; (spec = specs.getMbo(i)) != null; i++)
        {
            // Specifications marked for deletion are not copied.
            if (spec.toBeDeleted())
                continue;
            MboRemote copy = targetSpecs.addAtEnd(NOACCESSCHECK);
            // Values go across as strings, including NUMVALUE.
            for (String attr : new String[] {"classstructureid", "assetattrid", "measureunitid", "alnvalue", "numvalue"})
                copy.setValue(attr, spec.getString(attr), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
            // The key fields come from the target, so the copies belong to the target asset.
            copy.setValue("assetnum", target.getString("assetnum"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
            copy.setValue("siteid", target.getString("siteid"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        }
    }

    /**
     * Checks that the asset may move to its new site (NEWSITE) under its new number
     * (NEWASSETNUM, else its own): the user must reach the new site, no other asset there may
     * hold the number, and the new site may be the asset's own only where sameSiteAllowed.
     */
    public void checkForNewAssetSite(boolean sameSiteAllowed) throws MXException, RemoteException
    {
        String newSite = getString("newsite");
        // The same-site check runs before the access check, so a same-site move is refused without
        // asking about access.
        if (!sameSiteAllowed && newSite.equals(getString("siteid")))
            throw new MXApplicationException("asset", "sameSite", new Object[] {getString("assetnum"), newSite});
        if (!getProfile().getSite(newSite))
            throw new MXAccessException("asset", "siteNotAuthorized", new Object[] {newSite});
        // With NEWASSETNUM empty, asset A100 is checked at the new site under A100.
        String newNum = isNull("newassetnum") ? getString("assetnum") : getString("newassetnum");
        // assetid <> :assetid leaves this asset out, so its own row never counts as a holder of
        // the number.
        SqlFormat sqf = new SqlFormat(this, "assetnum = :1 and siteid = :2 and assetid <> :assetid");
        sqf.setObject(1, "ASSET", "ASSETNUM", newNum);
        sqf.setObject(2, "ASSET", "SITEID", newSite);
        if (!getMboSet("$NEWASSETSITE", "ASSET", sqf.format()).isEmpty())
            throw new MXApplicationException("asset", "assetExistsInSite", new Object[] {newNum, newSite});
    }

    /**
     * Numbers the asset with the next key of AUTOKEY ASSETNUM, its prefix followed by its seed;
     * the seed is moved on in a transaction of its own, so that no two assets get one key.
     */
    public void generateAutoKey() throws MXException, RemoteException
    {
        // Uses the system connection rather than the asset's transaction, so the seed stays moved
        // on even if the asset is never saved.
        DBManager db = MXServer.getMXServer().getDBManager();
        Connection con = db.getConnection(db.getSystemConnectionKey());
        try
        {
            String key;
            // for update holds the row until the commit, so two callers cannot read the same seed.
            try (PreparedStatement ps = con.prepareStatement("select prefix, seed from autokey where autokeyname = ? for update"))
            {
                ps.setString(1, "ASSETNUM");
                try (ResultSet rs = ps.executeQuery())
                {
                    if (!rs.next())
                        throw new MXApplicationException("system", "noautokey", new Object[] {"ASSETNUM"});
                    // Prefix AS and seed 1001 give AS1001, and the stored seed becomes 1002. A
                    // null prefix gives just 1001.
                    key = (rs.getString(1) == null ? "" : rs.getString(1)) + rs.getLong(2);
                }
            }
            try (PreparedStatement ps = con.prepareStatement("update autokey set seed = seed + 1 where autokeyname = ?"))
            {
                ps.setString(1, "ASSETNUM");
                ps.executeUpdate();
            }
            // Commits only where the connection does not commit each statement itself.
            if (!con.getAutoCommit())
                con.commit();
            setValue("assetnum", key, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            db.freeConnection(db.getSystemConnectionKey());
        }
    }

    /**
     * A new asset is written with its CREATED transaction (ASSETTRANS). Once the asset is
     * written, an item that was found with no inventory at the asset's storeroom gets it there.
     */
    public void save() throws MXException, RemoteException
    {
        super.save();
        if (toBeAdded())
        {
            // The 1=2 clause reads no rows; the set is there only to add the CREATED row.
            MboRemote trans = getMboSet("$assetTransCreated", "ASSETTRANS", "1=2").add(NOACCESSCHECK);
            trans.setValue("assetid", getLong("assetid"), NOACCESSCHECK);
            trans.setValue("assetnum", getString("assetnum"), NOACCESSCHECK);
            trans.setValue("siteid", getString("siteid"), NOACCESSCHECK);
            // Writes the external value that stands for the internal CREATED.
            trans.setValue("transtype", getTranslator().toExternalDefaultValue("ASSETTRANSTYPE", "CREATED", this), NOACCESSCHECK);
            trans.setValue("transdate", MXServer.getMXServer().getDate(), NOACCESSCHECK);
            trans.setValue("enterby", getUserInfo().getUserName(), NOACCESSCHECK);
        }
        // Needs an item and a location. The flag is cleared afterwards, so a later save adds
        // nothing more.
        if (newInventory && !isNull("itemnum") && !isNull("location"))
        {
            MboSetRemote invSet = getMboSet("$newInventory", "INVENTORY", new SqlFormat(this,
                "itemnum = :itemnum and itemsetid = :itemsetid and location = :location and siteid = :siteid").format());
            // Adds inventory only where none exists yet, so an existing row is not doubled.
            if (invSet.isEmpty())
            {
                MboRemote inventory = invSet.add(NOACCESSCHECK);
                for (String key : new String[] {"itemnum", "itemsetid", "location", "siteid"})
                    inventory.setValue(key, getString(key), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
            }
            newInventory = false;
        }
    }

    /**
     * Fills a new work order from the asset: its asset, site and location; a work order with
     * no number takes its id as its number.
     */
    public void createWO(MboRemote wo) throws MXException, RemoteException
    {
        wo.setValue("siteid", getString("siteid"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        wo.setValue("assetnum", getString("assetnum"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        wo.setValue("location", getString("location"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        // A work order with no number takes its unique id as its number.
        if (wo.isNull("wonum"))
            wo.setValue("wonum", wo.getString(wo.getUniqueIDName()), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }

    /**
     * Fills a new ticket from the asset: its asset, the asset's site and organization, and its
     * location.
     */
    public void createTicket(MboRemote ticket) throws MXException, RemoteException
    {
        ticket.setValue("assetnum", getString("assetnum"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        ticket.setValue("assetsiteid", getString("siteid"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        ticket.setValue("assetorgid", getString("orgid"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        ticket.setValue("location", getString("location"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }

    /**
     * Adds each asset selected in the first set to the assets to be moved (the second set),
     * once: a row of its asset number and site.
     */
    public void addMoreAssetsToSet(MboSetRemote selected, MboSetRemote target) throws MXException, RemoteException
    {
        for (Object o : selected.getSelection())
        {
            MboRemote asset = (MboRemote) o;
            boolean there = false;
            // Each selected asset scans the whole target, so the cost grows with both sizes.
            for (int i = 0; !there && target.getMbo(i) != null; i++)
            {
                MboRemote row = target.getMbo(i);
                // A match needs the same number and the same site; the same number at another site
                // is still added.
                there = row.getString("assetnum").equals(asset.getString("assetnum")) && row.getString("siteid").equals(asset.getString("siteid"));
            }
            if (there)
                continue;
            MboRemote row = target.add(NOACCESSCHECK);
            row.setValue("assetnum", asset.getString("assetnum"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
            row.setValue("siteid", asset.getString("siteid"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        }
    }

    /**
     * Generates the work of the asset's PMs that have fallen due.
     */
    public void autoWogen() throws MXException, RemoteException
    {
        // Only the PMs of this asset, by number and site, are considered.
        PM.generateDueWork(getMboSet("$AUTOWOGENPM", "PM", "assetnum = :assetnum and siteid = :siteid"));
    }

    /**
     * Makes the set of work orders read the spot checks of the asset: its work orders (by
     * asset and site) of the work type SPOTCHK, the latest first.
     */
    public void querySpotChecks(MboSetRemote workorders) throws MXException, RemoteException
    {
        // Built without this asset, so every value is bound explicitly.
        SqlFormat sqf = new SqlFormat("assetnum = :1 and siteid = :2 and worktype = :3");
        sqf.setObject(1, "WORKORDER", "ASSETNUM", getString("assetnum"));
        sqf.setObject(2, "WORKORDER", "SITEID", getString("siteid"));
        sqf.setObject(3, "WORKORDER", "WORKTYPE", "SPOTCHK");
        workorders.setWhere(sqf.format());
        workorders.setOrderBy("wonum desc");
    }

    /**
     * Changes the asset's status (a LOCASSETSTATUS value) and, asked to, that of the assets below
     * it (PARENT, on its site). The program holds no routes, safety plans or PM statuses that
     * follow an asset's status, so the other choices change nothing here.
     */
    public void changeStatus(String status, boolean rollToAllChildren, boolean removeFromActiveRoutes, boolean removeFromActiveSP,
        boolean changePMStatus) throws MXException, RemoteException
    {
        // Unlike the other setters here, the status is set with access checks and validation.
        setValue("status", status);
        if (!rollToAllChildren)
            return;
        // saved with this asset
        MboSetRemote children = getMboSet("$ROLLSTATUS", "ASSET", "parent = :assetnum and siteid = :siteid");
        // Passes true, so each child also rolls the status to its own children. PARENT links must
        // not form a cycle, or this does not end.
        for (int i = 0; children.getMbo(i) != null; i++)
            ((Asset) children.getMbo(i)).changeStatus(status, true, removeFromActiveRoutes, removeFromActiveSP, changePMStatus);
    }
}
