package psdi.app.site;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * The site service (MAXSERVICE SITE), as its callers see it.
 */
public interface SiteServiceRemote extends Remote
{
    /**
     * Mind the argument order: userInfo comes first here but last in getOrgForSite.
     */
    public String getItemSetIdForOrg(UserInfo userInfo, String orgId) throws MXException, RemoteException;

    public String getOrgForSite(String siteId, UserInfo userInfo) throws MXException, RemoteException;
}
