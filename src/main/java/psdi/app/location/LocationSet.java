package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A set of location records.
 */
public class LocationSet extends MboSet implements LocationSetRemote
{
    /**
     * The subquery takes every LOCTYPE value whose internal value is STOREROOM, so a synonym added
     * for storerooms is matched without a code change.
     */
    private static final String STOREROOMTYPES = "type in (select value from synonymdomain where domainid = 'LOCTYPE' and maxvalue = 'STOREROOM')";

    public LocationSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Locations(ms);
    }

    /**
     * Limits the set, read again, to storerooms: the locations whose type stands for the internal STOREROOM
     * of LOCTYPE.
     */
    public void setStoreroom() throws MXException, RemoteException
    {
        setAppWhere(STOREROOMTYPES);
        // The new where clause is used only once the set is reset and read again; the records read
        // before stay until then.
        reset();
    }

    /**
     * Limits the set to the locations that are not storerooms.
     */
    public void setNonStoreroom() throws MXException, RemoteException
    {
        // "type is null" keeps locations with no type, which the NOT IN subquery alone would drop
        // because a comparison with null is never true.
        setAppWhere("(type is null or not " + STOREROOMTYPES + ")");
        reset();
    }

    /**
     * The where clause of the storerooms in the sites that the user may reach.
     */
    public String getSqlForAuthorizedStorerooms() throws MXException, RemoteException
    {
        StringBuilder sites = new StringBuilder();
        MboSetRemote siteSet = getMboServer().getMboSet("SITE", getUserInfo());
        MboRemote site;
        for (int i = 0; (site = siteSet.getMbo(i)) != null; i++)
        {
            if (getProfile().getSite(site.getString("siteid")))
            {
                // Quotes are doubled so a site id with an apostrophe stays inside its SQL literal;
                // two authorized sites A and B give 'A', 'B'.
                sites.append(sites.length() == 0 ? "'" : ", '").append(site.getString("siteid").replace("'", "''")).append("'");
            }
        }
        // With no authorized site the result is an empty string, not a clause, so callers must not
        // append it as a condition.
        if (sites.length() == 0)
        {
            return "";
        }
        return STOREROOMTYPES + " and siteid in (" + sites + ")";
    }
}
