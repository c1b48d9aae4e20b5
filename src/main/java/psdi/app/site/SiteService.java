package psdi.app.site;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The site service: it answers which organization a site belongs to and which item set an
 * organization uses.
 */
public class SiteService extends AppService implements SiteServiceRemote
{
    public SiteService() throws RemoteException
    {
        super();
    }

    public SiteService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
    }

    /**
     * The item set of the organization.
     *
     * @throws MXApplicationException where there is no such organization
     */
    public String getItemSetIdForOrg(UserInfo userInfo, String orgId) throws MXException, RemoteException
    {
        MboRemote org = findOne(userInfo, "ORGANIZATION", "orgid", orgId, "invalidorg");
        try
        {
            // The set stays open until the value is read, then is closed even if reading fails.
            return org.getString("itemsetid");
        }
        finally
        {
            org.getThisMboSet().close();
        }
    }

    /**
     * The organization of the site.
     *
     * @throws MXApplicationException where there is no such site
     */
    public String getOrgForSite(String siteId, UserInfo userInfo) throws MXException, RemoteException
    {
        MboRemote site = findOne(userInfo, "SITE", "siteid", siteId, "invalidsite");
        try
        {
            return site.getString("orgid");
        }
        finally
        {
            site.getThisMboSet().close();
        }
    }

    private MboRemote findOne(UserInfo userInfo, String objectName, String key, String value, String errorKey)
        throws MXException, RemoteException
    {
        MboSetRemote set = getMboSet(objectName, userInfo);
        MboRemote mbo = null;
        try
        {
            SqlFormat sqf = new SqlFormat(userInfo, key + " = :1");
            // Bound through SqlFormat with the type of the object's own attribute.
            sqf.setObject(1, objectName, key, value);
            set.setWhere(sqf.format());
            // Only the first match is used.
            mbo = set.getMbo(0);
        }
        finally
        {
            // Closed here only when nothing was found or the lookup failed. Otherwise the caller
            // must close the record's set.
            if (mbo == null)
                set.close();
        }
        if (mbo == null)
            throw new MXApplicationException("site", errorKey, new Object[] {value});
        return mbo;
    }
}
