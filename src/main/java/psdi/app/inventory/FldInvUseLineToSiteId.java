/*
 * Validates the destination site of an inventory usage line and prepares the line for it. Each
 * validate call clears the work order, location, asset and destination store. When a site is
 * given, validate checks the user's access to it and, across organisations, that both share the
 * item set. It then checks the destination store in that site and looks up the item's inventory
 * there. validate stores the destination location and inventory in fields that action reads, so
 * action relies on validate having run for the same value: it fills toorgid, the destination bin
 * and a default debit account.
 */
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.app.item.Item;
import psdi.app.location.LocationRemote;
import psdi.app.location.LocationSetRemote;
import psdi.app.site.FldSiteID;
import psdi.app.site.SiteRemote;
import psdi.app.site.SiteServiceRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboValue;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class FldInvUseLineToSiteId extends FldSiteID
{
    /**
     * Captured at construction; action uses this field, while validate uses a local of the same
     * mbo.
     */
    MboRemote invUseLine = getMboValue().getMbo();
    /**
     * Inventory validate found at the destination store; it stays null until an item and store are
     * both present.
     */
    Inventory inv = null;
    /**
     * Destination store found by validate; action reads its control account.
     */
    LocationRemote toLoc;

    public FldInvUseLineToSiteId(MboValue mbv) throws MXException
    {
        super(mbv);
        String[] target =
        { "tositeid" };
        String[] source =
        { "siteid" };
        // A lookup writes the chosen site's siteid into tositeid.
        setLookupKeyMapInOrder(target, source);
    }

    @Override
    public void validate() throws MXException, RemoteException
    {
        MboRemote invUseLine = getMboValue().getMbo();

        // Both branches null the four dependent fields, which belong to the previous site; flag 7
        // on three of them is set when the site is cleared and unset when one is given.
        if (getMboValue().isNull())
        {
            invUseLine.setValueNull("wonum", NOACCESSCHECK);
            invUseLine.setValueNull("location", NOACCESSCHECK);
            invUseLine.setValueNull("assetnum", NOACCESSCHECK);
            invUseLine.setValueNull("tostoreloc", NOACCESSCHECK);
            getMboValue("wonum").setFlag(7L, true);
            getMboValue("location").setFlag(7L, true);
            getMboValue("assetnum").setFlag(7L, true);
            return;
        }
        else
        {
            invUseLine.setValueNull("wonum", NOACCESSCHECK);
            invUseLine.setValueNull("location", NOACCESSCHECK);
            invUseLine.setValueNull("assetnum", NOACCESSCHECK);
            invUseLine.setValueNull("tostoreloc", NOACCESSCHECK);
            getMboValue("wonum").setFlag(7L, false);
            getMboValue("location").setFlag(7L, false);
            getMboValue("assetnum").setFlag(7L, false);

            // The parent site check runs only after the dependent fields are reset.
            super.validate();
            //site checks
            SiteRemote site = (SiteRemote) getMboSet().getMbo(0);
            String siteId = getMboValue().getString();
            // The user's profile must grant access to the chosen site.
            if (!getMboValue().getMbo().getProfile().getSite(siteId))
            {
                String[] params =
                { invUseLine.getUserInfo().getUserName(), siteId };
                throw new MXApplicationException("site", "invalidusersite", params);
            }
            SiteServiceRemote siteService = (SiteServiceRemote) MXServer.getMXServer().lookup("SITE");
            //an item can only go to another organization that uses the same item set
            String org = site.getString("orgid");
            // Moves within the same organisation, or lines without an item, skip this check. For
            // example, an item from item set A cannot go to an organisation whose item set is B.
            if (!org.equals(invUseLine.getString("toorgid")) && !invUseLine.isNull("itemnum"))
            {
                String itemSetId = siteService.getItemSetIdForOrg(invUseLine.getUserInfo(), org);
                if (!itemSetId.equals(invUseLine.getString("itemsetid")))
                {
                    throw new MXApplicationException("inventory", "notAcrossOrg");
                }
            }

            //check if the destination location is valid for the selected site
            if (!invUseLine.isNull("toStoreLoc"))
            {
                String location = invUseLine.getString("toStoreLoc");

                LocationSetRemote destLocMbo = (LocationSetRemote) invUseLine.getMboSet("TOLOCATIONS");

                // An empty TOLOCATIONS set means the store is not valid for the chosen site.
                if (destLocMbo.isEmpty())
                {
                    String[] params =
                    { location, siteId };
                    throw new MXApplicationException("locations", "invalidlocationsite", params);
                }
                else
                {
                    toLoc = (LocationRemote) destLocMbo.getMbo(0);
                    //check if location has an existing inventory.
                    try
                    {
                        if (!invUseLine.isNull("itemnum"))
                        {
                            // Any exception from the inventory lookup is printed and not rethrown,
                            // so validation goes on and inv keeps its previous value.
                            inv = (Inventory) ((InvUseLine) invUseLine).validateInventory(toLoc.getString("location"), siteId);
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            Item item = (Item) invUseLine.getMboSet("ITEM").getMbo(0);
            // An issue of a rotating item requires a location; any other case makes location
            // optional again.
            if (((InvUseLine) invUseLine).isIssue() && item != null && item.isRotating())
            {
                invUseLine.setFieldFlag("location", REQUIRED, true);
            }
            else
            {
                invUseLine.setFieldFlag("location", REQUIRED, false);
            }
            // newassetnum is editable only when the rotating asset already exists in the
            // destination site.
            if (((InvUseLine) invUseLine).checkRotatingAssetExistInToSite(invUseLine.getString("rotassetnum")))
            {
                invUseLine.setFieldFlag("newassetnum", READONLY, false);
            }
            else
            {
                invUseLine.setFieldFlag("newassetnum", READONLY, true);
            }
        }

    }

    @Override
    public void action() throws MXException, RemoteException
    {
        super.action();

        //clear the destination store when no site is given
        if ( getMboValue().isNull() )
        {
            // Clearing the site also clears the destination store, and nothing else is defaulted.
            invUseLine.setValueNull( "tostoreloc", NOACCESSCHECK);
            return ; 
        }

        String siteId = getMboValue().getString();

        //resetting default gldebitacct.
        if (!invUseLine.isNull("toStoreLoc"))
        {
            // When the destination site differs from the line's own site, toorgid is filled from
            // the site's organisation. Key propagation is turned off around these writes and then
            // restored.
            if (!invUseLine.getString("siteid").equals(siteId))
            {
                invUseLine.setPropagateKeyFlag(false);
                invUseLine.setValue("toSiteid", siteId, NOACCESSCHECK);
                SiteServiceRemote siteService = (SiteServiceRemote) MXServer.getMXServer().lookup("SITE");
                String org = siteService.getOrgForSite(siteId, invUseLine.getUserInfo());
                invUseLine.setValue("toorgid", org, NOACCESSCHECK);
                invUseLine.setPropagateKeyFlag(true);
            }
            // With no destination inventory, the debit account comes from the store's control
            // account and the bin is cleared.
            if (inv == null)
            {
                invUseLine.setValue("gldebitacct", toLoc.getString("controlacc"), NOACCESSCHECK);
                invUseLine.setValueNull("tobin", NOACCESSCHECK);
                return;
            }
            invUseLine.setValue("tobin", inv.getString("binnum"), 11L);
            // With inventory, the bin comes from it. The control account fills gldebitacct only
            // when the line has no PO number, no PO line and no account yet.
            if (invUseLine.getString("ponum").equals("") && invUseLine.getString("polinenum").equals("") && invUseLine.isNull("gldebitacct"))
            {
                invUseLine.setValue("gldebitacct", toLoc.getString("controlacc"), NOACCESSCHECK);
            }
        }
    }
}
