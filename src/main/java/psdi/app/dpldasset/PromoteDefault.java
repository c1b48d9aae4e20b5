package psdi.app.dpldasset;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The editing rules of the values that a node is promoted with.
 */
public class PromoteDefault implements MboConstants
{
    /** The values that may always be edited on a record not linked to an asset. */
    protected static final String[] editableFields = { "siteid", "location", "status" };

    /** The item fields. */
    protected static final String[] itemFields = { "itemnum", "itemsetid" };

    /**
     * Makes site, location and status editable; item and classification exclude each other,
     * so an item makes the classification read only and a classification makes the item
     * read only, and with neither both may be edited.
     *
     * @param mbo the record with the promotion values
     * @throws MXException Application error
     * @throws RemoteException Network error
     */
    public static void setAttributeFlags(MboRemote mbo) throws MXException, RemoteException
    {
        // Site, location and status are made editable unconditionally.
        mbo.setFieldFlag(editableFields, READONLY, false);
        // Item fields are read only only when a classification is set and no item; with both set,
        // the item stays editable.
        mbo.setFieldFlag(itemFields, READONLY, !mbo.isNull("classstructureid") && mbo.isNull("itemnum"));
        // Any item makes the classification read only, so with both set the item wins.
        mbo.setFieldFlag("classstructureid", READONLY, !mbo.isNull("itemnum"));
    }
}
