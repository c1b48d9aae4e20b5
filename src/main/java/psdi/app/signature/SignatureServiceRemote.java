/*
 * Declares the remote calls of the signature service, each of which may fail with MXException or
 * RemoteException: password expiry checks and warnings by login id, the signature cache, a user's
 * saved queries for an application, a map built from a set of queries, and where clauses for site
 * administration of an object.
 */
package psdi.app.signature;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * The signature service (MAXSERVICE SIGNATURE): users, security groups and their memberships,
 * as its callers see it.
 */
public interface SignatureServiceRemote extends Remote
{
    public String getEveryoneGroup(UserInfo userInfo) throws MXException, RemoteException;

    public boolean hasPasswordExpired(String loginId, UserInfo userInfo) throws MXException, RemoteException;

    public boolean showPasswordWarning(String loginId, UserInfo userInfo) throws MXException, RemoteException;

    public int passwordWillExpire(String loginId, UserInfo userInfo) throws MXException, RemoteException;

    public SignatureCache getSigCache() throws MXException, RemoteException;

    public psdi.mbo.MboSetRemote getQueriesForUser(String app, UserInfo userInfo) throws MXException, RemoteException;

    /**
     * The TreeMap keeps its entries sorted by their string keys; any query set may be passed, such
     * as the one getQueriesForUser returns.
     */
    public java.util.TreeMap<String, java.util.Map<String, String>> getQueryMap(psdi.mbo.MboSetRemote queries) throws MXException, RemoteException;

    public String[] getSiteAdminWhere(psdi.mbo.MboSetRemote set, String objectName) throws MXException, RemoteException;
}
