package psdi.app.common;

import java.rmi.RemoteException;

import psdi.app.location.LocationRemote;
import psdi.app.location.LocationServiceRemote;
import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * A location that a record charges or sends to: the value must name a location of the
 * record's site, listed by the location service's criteria of the name given. The subclass
 * names the record's work order, asset, item, item set, storeroom and debit account fields
 * that choosing a location keeps in step.
 */
public class FldCommonLocation extends MAXTableDomain
{
    /**
     * These field names are set by a subclass; a null name skips that step in action.
     */
    private String wonumField;
    private String assetnumField;
    private String itemnumField;
    private String itemsetidField;
    private String storeLocField;
    private boolean fillStoreLoc;
    private String glDebitAcctField;

    public FldCommonLocation(MboValue mbv, String criteriaName) throws MXException, RemoteException
    {
        super(mbv);
        // The location must exist at the record's own site; the same name at another site is
        // refused.
        setRelationship("LOCATIONS", "location = :" + mbv.getName() + " and siteid = :siteid");
        setErrorMessage("locations", "invalidlocation");
        LocationServiceRemote service = (LocationServiceRemote) MXServer.getMXServer().lookup("LOCATION");
        // The list criteria come from the location service, under the name that the subclass
        // passes.
        setListCriteria(service.getCriteria(criteriaName));
    }

    /**
     * The work order field: a record with a work order keeps the work order's debit account.
     */
    public void setWonumField(String attributeName)
    {
        wonumField = attributeName;
    }

    /**
     * The asset field: an asset that does not stand at the chosen location is cleared.
     */
    public void setAssetnumField(String attributeName)
    {
        assetnumField = attributeName;
    }

    /**
     * The item field: an item sent to a storeroom debits its inventory's account there.
     */
    public void setItemnumField(String attributeName)
    {
        itemnumField = attributeName;
    }

    public void setItemsetidField(String attributeName)
    {
        itemsetidField = attributeName;
    }

    /**
     * The storeroom field, and whether a storeroom chosen as location fills it.
     */
    public void setStoreLocField(String attributeName, boolean fillFromLocation)
    {
        storeLocField = attributeName;
        fillStoreLoc = fillFromLocation;
    }

    /**
     * The debit account field, which the chosen location fills.
     */
    public void setGLDebitAcctField(String attributeName)
    {
        glDebitAcctField = attributeName;
    }

    /**
     * Keeps the named fields in step with the chosen location: an asset not standing there is
     * cleared, a storeroom fills the storeroom field where asked, and the debit account becomes
     * the location's unless a work order is given.
     */
    public void action() throws MXException, RemoteException
    {
        // Clearing the location changes none of the other fields.
        if (getMboValue().isNull())
            return;
        MboRemote mbo = getMboValue().getMbo();
        // This is the domain's relationship set, holding the chosen location at the record's site;
        // when it has no row, nothing changes.
        LocationRemote loc = (LocationRemote) getMboSet().getMbo(0);
        if (loc == null)
            return;
        if (assetnumField != null && !mbo.isNull(assetnumField))
        {
            // The asset is kept only if it stands at the chosen location, at that location's site.
            SqlFormat sqf = new SqlFormat(mbo, "assetnum = :1 and siteid = :2 and location = :3");
            sqf.setObject(1, "ASSET", "ASSETNUM", mbo.getString(assetnumField));
            sqf.setObject(2, "ASSET", "SITEID", loc.getString("siteid"));
            sqf.setObject(3, "ASSET", "LOCATION", loc.getString("location"));
            // The asset is cleared with no validation or action, so the asset field's own logic
            // does not run on the clear.
            if (mbo.getMboSet("$COMMONLOCASSET", "ASSET", sqf.format()).isEmpty())
                mbo.setValueNull(assetnumField, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        }
        // The storeroom field is filled only when the subclass asked for it and the location is a
        // storeroom.
        if (storeLocField != null && fillStoreLoc && loc.isStore())
            mbo.setValue(storeLocField, loc.getString("location"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        // A work order on the record keeps its debit account. Without a work order field, the
        // account always follows the location.
        if (glDebitAcctField != null && (wonumField == null || mbo.isNull(wonumField)))
            mbo.setValue(glDebitAcctField, getDebitAccount(mbo, loc), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }

    /**
     * A storeroom is debited on the account of the item's inventory there, else on its control
     * account; any other location on its GL account.
     */
    private String getDebitAccount(MboRemote mbo, LocationRemote loc) throws MXException, RemoteException
    {
        if (!loc.isStore())
            return loc.getString("glaccount");
        // Without item and item set fields, or with no item on the record, the storeroom's control
        // account is used.
        if (itemnumField != null && itemsetidField != null && !mbo.isNull(itemnumField))
        {
            SqlFormat sqf = new SqlFormat(mbo, "itemnum = :1 and itemsetid = :2 and location = :3 and siteid = :4");
            sqf.setObject(1, "INVENTORY", "ITEMNUM", mbo.getString(itemnumField));
            sqf.setObject(2, "INVENTORY", "ITEMSETID", mbo.getString(itemsetidField));
            sqf.setObject(3, "INVENTORY", "LOCATION", loc.getString("location"));
            sqf.setObject(4, "INVENTORY", "SITEID", loc.getString("siteid"));
            MboRemote inv = mbo.getMboSet("$COMMONLOCINV", "INVENTORY", sqf.format()).getMbo(0);
            // An inventory row that has no account falls back to the control account as well.
            if (inv != null && !inv.isNull("glaccount"))
                return inv.getString("glaccount");
        }
        return loc.getString("controlacc");
    }

    /**
     * The list's criteria stand as the list set's relationship, which callers may narrow.
     */
    public MboSetRemote getList() throws MXException, RemoteException
    {
        MboSetRemote list = super.getList();
        // The criteria become the relationship, so a later setWhere narrows the list instead of
        // replacing the criteria.
        list.setRelationship(list.getWhere());
        list.setWhere("");
        return list;
    }
}
