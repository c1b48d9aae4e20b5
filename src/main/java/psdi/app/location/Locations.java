package psdi.app.location;

import java.rmi.RemoteException;

import psdi.app.pm.PM;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A location of a site: an operating place, a storeroom or another type (LOCTYPE), placed in
 * the hierarchies of the site's location systems.
 */
public class Locations extends Mbo implements LocationRemote
{
    public Locations(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * The due date is shown and changed in PLUSCDUEDATE_NP, which the application's save copies
     * back into PLUSCDUEDATE: a location read starts it from the stored date.
     */
    public void init() throws MXException
    {
        super.init();
        // The flags fill the non-persistent copy with no access check and no validation or field
        // action, so reading a location does not run the due-date rules.
        getMboValue("pluscduedate_np").setValue(getDate("pluscduedate"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }

    /**
     * Whether the location is a storeroom, whatever external value its type is given.
     */
    public boolean isStore() throws MXException, RemoteException
    {
        // The type is compared by its internal value, so any LOCTYPE synonym for STOREROOM counts.
        return "STOREROOM".equals(getTranslator().toInternalStringNoException("LOCTYPE", getString("type")));
    }

    /**
     * Whether the location stands in the hierarchy of its site's primary system (the
     * PRIMARYSYSTEM relationship).
     */
    public boolean inPrimarySystem() throws MXException, RemoteException
    {
        // Any record in the PRIMARYSYSTEM relationship counts.
        return !getMboSet("PRIMARYSYSTEM").isEmpty();
    }

    /**
     * The asset that stands at the location where it is the only one there, else an empty
     * string.
     */
    public String getAssetForLocation() throws MXException, RemoteException
    {
        // With no asset, or with two or more, no asset is picked; only a count of exactly one
        // gives an asset number.
        MboSetRemote assets = getMboSet("$assetforlocation", "ASSET", "location = :location and siteid = :siteid");
        return assets.count() == 1 ? assets.getMbo(0).getString("assetnum") : "";
    }

    /**
     * Refuses a storeroom where an item kept at a reorder point (MINLEVEL above zero) has no
     * order quantity above zero to reorder with.
     */
    public void validateOrderQty() throws MXException, RemoteException
    {
        MboSetRemote inventory = getMboSet("INVENTORY");
        MboRemote inv;
        for (int i = 0; (inv = inventory.getMbo(i)) != null; i++)
        {
            // Lines marked for deletion are skipped, so removing the line clears the error. A
            // MINLEVEL of zero or below needs no order quantity. The first failing item is named
            // in the error.
            if (!inv.toBeDeleted() && inv.getDouble("minlevel") > 0 && inv.getDouble("orderqty") <= 0)
                throw new MXApplicationException("inventory", "orderQtyNotPositive", new Object[] {inv.getString("itemnum")});
        }
    }

    /**
     * An item assembly structure is applied only to an operating location.
     */
    public void canApplyIAS() throws MXException, RemoteException
    {
        // Any type whose internal value is not OPERATING is refused, synonyms included.
        if (!"OPERATING".equals(getTranslator().toInternalStringNoException("LOCTYPE", getString("type"))))
            throw new MXApplicationException("locations", "cannotApplyIAS", new Object[] {getString("location")});
    }

    /**
     * Whether a system of the site does not hold the location yet.
     */
    public boolean canAssociateSystem() throws MXException, RemoteException
    {
        // The subquery leaves out the systems that already hold the location, so true means at
        // least one system is left to add it to.
        return !getMboSet("$freesystems", "LOCSYSTEM", "siteid = :siteid and systemid not in"
            + " (select systemid from lochierarchy where location = :location and siteid = :siteid)").isEmpty();
    }

    /**
     * Refuses a location with no meter.
     */
    public void hasMeters() throws MXException, RemoteException
    {
        // Throws rather than returning false, so callers use it as a guard before meter work.
        if (getMboSet("LOCATIONMETER").isEmpty())
            throw new MXApplicationException("locations", "noMeters", new Object[] {getString("location")});
    }

    /**
     * Refuses a location whose meters have no reading.
     */
    public void hasReadings() throws MXException, RemoteException
    {
        // Like hasMeters, this refuses by throwing instead of returning a value.
        if (getMboSet("LOCMETERREADING").isEmpty())
            throw new MXApplicationException("locations", "noReadings", new Object[] {getString("location")});
    }

    /**
     * Fills a new ticket from the location: the location, its site and its description, and the
     * asset that stands alone there.
     */
    public void createTicket(MboRemote ticket) throws MXException, RemoteException
    {
        ticket.setValue("location", getString("location"), NOACCESSCHECK);
        ticket.setValue("description", getString("description"), NOACCESSCHECK);
        ticket.setValue("assetsiteid", getString("siteid"), NOACCESSCHECK);
        // The asset is set only where exactly one stands at the location; otherwise the ticket's
        // asset is left untouched.
        String assetnum = getAssetForLocation();
        if (!assetnum.equals(""))
            ticket.setValue("assetnum", assetnum, NOACCESSCHECK);
    }

    /**
     * Generates the work of the location's PMs that have fallen due.
     */
    public void autoWogen() throws MXException, RemoteException
    {
        // Only PMs of this location at this site are handed on.
        PM.generateDueWork(getMboSet("$AUTOWOGENPM", "PM", "location = :location and siteid = :siteid"));
    }
}
