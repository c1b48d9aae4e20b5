package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A saved query of an application (QUERY): its clause name, the where clause (CLAUSE), a
 * description, the user who owns it and whether other users may use it (ISPUBLIC). Only the
 * owner may change or delete it.
 */
public class Query extends Mbo
{
    public Query(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public void init() throws MXException
    {
        super.init();
        // Owner is only ever set by add, never typed in, so it is read-only from the start.
        setFieldFlag("owner", READONLY, true);
        // A new query stays editable; clause name and application are fixed only once the query
        // exists.
        if (!toBeAdded())
        {
            setFieldFlag("clausename", READONLY, true);
            setFieldFlag("app", READONLY, true);
            // The owner is compared ignoring case. Any other user sees the whole record read-only,
            // public queries included.
            if (!getString("owner").equalsIgnoreCase(getUserInfo().getUserName()))
                setFlag(READONLY, true);
        }
    }

    /**
     * A new query belongs to the user, in the application the set lists the queries of.
     */
    public void add() throws MXException, RemoteException
    {
        super.add();
        // NOACCESSCHECK is needed because init has already made owner read-only.
        setValue("owner", getUserInfo().getUserName(), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        // Null when getQueriesForUser was never called on the set, and then APP is left as it is.
        String app = ((QuerySet)getThisMboSet()).getQueryApp();
        if (app != null)
            setValue("app", app, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }

    public void delete(long accessModifier) throws MXException, RemoteException
    {
        // Ownership is checked here as well as in init, so a delete is refused to other users
        // whatever flags the record carries.
        if (!getString("owner").equalsIgnoreCase(getUserInfo().getUserName()))
            throw new psdi.util.MXApplicationException("signature", "notQueryOwner", new Object[] {getString("clausename")});
        super.delete(accessModifier);
    }
}
