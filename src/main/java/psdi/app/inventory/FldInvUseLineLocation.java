/*
 * Binds the location attribute of an inventory usage line to store and other locations that are
 * not decommissioned, and fills the line's dependent fields when it changes. The constructor
 * builds the validation relationship and a list limited to the line's destination site. getList
 * narrows that list for issues of an item to locations with no inventory for it, or with active or
 * pending-obsolete inventory. validate rejects a rotating item issued to a store and a destination
 * inventory in a planning, pending or obsolete status before running the parent check. action
 * defaults the work order, asset, item and account fields through the parent and then clears
 * assetnum when a rotating asset is set.
 */
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.app.common.FldCommonLocation;
import psdi.app.item.Item;
import psdi.app.location.LocationRemote;
import psdi.app.location.LocationServiceRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FldInvUseLineLocation extends FldCommonLocation
{
    public FldInvUseLineLocation(MboValue mbv) throws MXException, RemoteException
    {
        super(mbv, "STOREOTHERLOCS");
        String[] target = { "location" };
        String[] source = { "location" };
        // Lookup results map location to location, so picking a row writes its key into this
        // attribute.
        setLookupKeyMapInOrder(target, source);

        //reset here to exclude status in (DECOMMISSIONED)
        String decomStatus = getTranslator().toExternalList("LOCASSETSTATUS", "DECOMMISSIONED");
        // The translated DECOMMISSIONED values are spliced inside parentheses, so toExternalList
        // must return them as a comma-separated list ready for an IN clause.
        String notDecomClause = " and status not in (" + decomStatus + ")";

        String attr = getMboValue().getAttributeName();
        // The relationship binds :attr to this attribute's own value and carries the decommission
        // filter, so entering a decommissioned location finds no row and fails validation.
        setRelationship("LOCATIONS", "location=:" + attr + notDecomClause);

        LocationServiceRemote server = (LocationServiceRemote) MXServer.getMXServer().lookup("LOCATION");
        String criteriaName = "CROSSSITESTOREOTHERLOCS";
        criteriaName = criteriaName.toUpperCase();
        String where = server.getCriteria(criteriaName);
        // Clear any non-database-driven where clause
        clearConditionalListWhere();

        // The list is bound to the line's tositeid at query time, not its own siteid, so a
        // cross-site line offers locations in the destination site.
        String listCriteria = where + " and siteid =:tositeid";

        setListCriteria(listCriteria);
        // This message replaces the parent's when the relationship finds no matching location.
        setErrorMessage("locations", "NotValidStoreOtherLoc");
    }

    @Override
    public void action() throws MXException, RemoteException
    {

        // A cleared location has nothing to cascade.
        if (getMboValue().isNull())
        {
            return;
        }
        InvUseLine invuseline = (InvUseLine) getMboValue().getMbo();

        // Transfer lines skip all of the defaulting below.
        if (invuseline.isTransfer())
        {
            return;
        }

        // These setters name the line attributes the parent action fills from the chosen location,
        // so they must be registered before super.action() runs.
        setWonumField("wonum");
        setAssetnumField("assetnum");
        setItemnumField("itemnum");
        setItemsetidField("itemsetid");
        setStoreLocField("fromstoreloc", false);

        // gldebitacct is registered only for a location that is not a store on a line whose
        // internal type is not TOOL; stores and tool lines leave it out.
        LocationRemote loc = (LocationRemote) getMboSet().getMbo(0);
        if (loc != null && !loc.isStore() && !getTranslator().toInternalString("LINETYPE", getMboValue("linetype").getString()).equals("TOOL"))
        {
            setGLDebitAcctField("gldebitacct");
        }

        super.action();

        // This runs after super.action(), so any assetnum the parent set is cleared when a
        // rotating asset and a location are both present.
        if (!invuseline.isNull("rotassetnum") && !invuseline.isNull("location"))
        {
            getMboValue("assetnum").setValueNull(11L);
        }
        // A return with no item has its GL accounts recomputed for the new location.
        if (invuseline.isReturn() && invuseline.isNull("itemnum"))
        {
            invuseline.updateGlAccounts();
        }
    }

    @Override
    public MboSetRemote getList() throws MXException, RemoteException
    {
        MboRemote mbo = getMboValue().getMbo();
        if (mbo != null)
        {
            // A zombie mbo gets a list built straight from the cross-site criteria plus the
            // decommission filter, with no tositeid binding and no issue filter.
            if (mbo.isZombie())
            {
                String decomStatus = getTranslator().toExternalList("LOCASSETSTATUS", "DECOMMISSIONED");
                String notDecomClause = " and status not in (" + decomStatus + ")";
                LocationServiceRemote server = (LocationServiceRemote) MXServer.getMXServer().lookup("LOCATION");
                String newWhere;
                newWhere = server.getCriteria("CROSSSITESTOREOTHERLOCS");
                newWhere += notDecomClause;
                // The relationship name includes the current time, so each call gets a new set
                // instead of one cached under a fixed name.
                MboSetRemote locationSet = mbo.getMboSet("$temp" + System.currentTimeMillis(), "LOCATIONS", newWhere);
                return locationSet;
            }

            if (((InvUseLine) mbo).isIssue())
            {
                // locations without inventory for the item, or with inventory in an active or pending obsolete status
                String[] statusList = { "ACTIVE", "PENDOBS" };
                String status = getTranslator().toExternalList("ITEMSTATUS", statusList);

                SqlFormat sqf = null;

                // Without an item there is nothing to match inventory against, so the parent list
                // is returned unchanged.
                if (!mbo.isNull("itemnum"))
                {
                    // One branch keeps locations with no inventory record for the item. The other
                    // keeps locations whose record has an allowed status. For example, a store
                    // whose record is OBSOLETE is dropped, and a store with no record is kept.
                    String sql = "  ( ( not exists ( select 1 from inventory where itemnum=:1 and location = locations.location and siteid=:2 and itemsetid = :3 ))";
                    sql = sql
                            + " or ( exists ( select 1 from inventory where itemnum=:1 and location=locations.location and siteid =:2 and itemsetid = :3 and status in ( "
                            + status + "))))";

                    sqf = new SqlFormat(mbo, sql);

                    // Each placeholder is used in both subqueries. siteid is bound from tositeid
                    // because the destination site is the one being searched.
                    sqf.setObject(1, "LOCATIONS", "itemnum", mbo.getString("itemnum"));
                    sqf.setObject(2, "LOCATIONS", "siteid", mbo.getString("tositeid"));
                    sqf.setObject(3, "LOCATIONS", "itemsetid", mbo.getString("itemsetid"));

                    MboSetRemote locSet = super.getList();
                    String criteria = locSet.getRelationship();
                    // The filter is appended to the parent's relationship, so its criteria and
                    // site binding still apply.
                    locSet.setRelationship(criteria + " and " + sqf.format());
                    return locSet;
                }
            }
        }
        return super.getList();
    }

    @Override
    public void validate() throws MXException, RemoteException
    {
        if (getMboValue().isNull())
        {
            return;
        }
        InvUseLine invuseline = (InvUseLine) getMboValue().getMbo();

        // A blank item or a transfer returns early and skips even super.validate().
        if (getMboValue("itemnum").isNull() || invuseline.isTransfer())
        {
            return;
        }
        Item item = (Item) invuseline.getMboSet("ITEM").getMbo(0);
        // An issue of a rotating item cannot target a location that is a store.
        if (invuseline.isIssue() && item != null && item.isRotating())
        {
            LocationRemote loc = (LocationRemote) getMboSet().getMbo(0);
            if (loc != null && loc.isStore())
            {
                Object[] params =
                { invuseline.getString("itemnum"), invuseline.getString("location") };
                throw new MXApplicationException("inventory", "rotItemIssueToStore", params);
            }
        }
        // Only lines with a fromstoreloc are checked. The first TOLOCINVENTORY record decides, and
        // its status is mapped to the internal value, so any synonym of PLANNING, PENDING or
        // OBSOLETE blocks the line.
        if (!getMboValue("fromstoreloc").isNull())
        {
            MboSetRemote invSet = invuseline.getMboSet("TOLOCINVENTORY");
            if (!invSet.isEmpty())
            {
                String maxStatus = getTranslator().toInternalString("ITEMSTATUS", invSet.getMbo(0).getString("status"));
                if (maxStatus.equals("PLANNING") || maxStatus.equals("PENDING") || maxStatus.equals("OBSOLETE"))
                {
                    String[] param =
                    { invSet.getMbo().getString("itemnum"), "Inventory" };
                    throw new MXApplicationException("inventory", "ActionNotAllowedInvalidStatus", param);
                }
            }
        }

        // The parent check runs last, after the item-specific rules.
        super.validate();
    }
}
