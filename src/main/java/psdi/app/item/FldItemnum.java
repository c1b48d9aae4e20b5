package psdi.app.item;

import java.rmi.RemoteException;

import psdi.mbo.MAXTableDomain;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/**
 * An item of the record's item set (ITEMSETID), or of the user's insert item set while the
 * record has none; getMboSet gives the item's record.
 */
public class FldItemnum extends MAXTableDomain
{
    public FldItemnum(MboValue mbv) throws MXException
    {
        super(mbv);
        // Both bind variables read the record: the field's own value and its itemsetid.
        setRelationship("ITEM", "itemnum = :" + mbv.getName() + " and itemsetid = :itemsetid");
        setErrorMessage("item", "invaliditem");
    }

    /**
     * An item of the kind: ROTATING lists only rotating items.
     */
    public FldItemnum(MboValue mbv, String itemType) throws MXException
    {
        this(mbv);
        // Matched case-insensitively; any other type, or null, lists every item.
        if ("ROTATING".equalsIgnoreCase(itemType))
            setListCriteria("rotating = 1");
    }

    public MboSetRemote getMboSet() throws MXException, RemoteException
    {
        MboRemote mbo = getMboValue().getMbo();
        // With an itemsetid, the relationship above applies; otherwise the user's insert item set
        // is bound as a typed ITEM.ITEMSETID value.
        if (!mbo.isNull("itemsetid"))
            return super.getMboSet();
        SqlFormat sqf = new SqlFormat(mbo, "itemnum = :" + getMboValue().getName() + " and itemsetid = :1");
        sqf.setObject(1, "ITEM", "ITEMSETID", getMboValue().getMbo().getProfile().getInsertItemSet());
        return getMboSet(sqf.format());
    }
}
