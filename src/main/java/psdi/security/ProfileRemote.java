/*
 * Declares what callers can ask of a user's profile over RMI: where the user's new records go
 * (site, organization, item set, storeroom), which sites, applications and options the user may
 * reach, and an application's menus, tools, searches and saved queries. AppService.getProfile
 * hands each caller a new Profile of the given user under this type. Every method declares
 * RemoteException, as any remote method of a java.rmi.Remote interface must, beside MXException.
 */
package psdi.security;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * What a user may reach and where the user's new records go, as its callers see it.
 */
public interface ProfileRemote extends Remote
{
    public String getInsertSite() throws MXException, RemoteException;

    public String getGroupsString() throws MXException, RemoteException;

    public String getInsertOrg() throws MXException, RemoteException;
    public String getInsertItemSet() throws MXException, RemoteException;

    public String getDefaultStoreroom() throws MXException, RemoteException;

    public boolean getSite(String siteId) throws MXException, RemoteException;

    public boolean sysLevelApp(String app) throws MXException, RemoteException;

    public boolean siteLevelApp(String app) throws MXException, RemoteException;

    /**
     * One check covers one option of one application for one site or organization, whichever id
     * the third argument holds.
     */
    public boolean getAppOptionAuth(String app, String optionName, String siteOrOrgId) throws MXException, RemoteException;

    public boolean getLogout() throws MXException, RemoteException;

    public java.util.HashSet<String> getApps() throws MXException, RemoteException;

    public java.util.Map<String, String> getAppInfo(String app, UserInfo userInfo) throws MXException, RemoteException;

    public java.util.HashSet<String> getAppOptions(String app) throws MXException, RemoteException;

    public boolean getAppAuth(String app) throws MXException, RemoteException;

    public java.util.Map<Integer, java.util.Map<String, String>> getAppMenu(String app, UserInfo userInfo) throws MXException, RemoteException;

    /**
     * The return type is a raw Map, so the annotation silences the raw-type warning for this
     * declaration only.
     */
    @SuppressWarnings("rawtypes")
    public java.util.Map getAppSearch(String app, UserInfo userInfo) throws MXException, RemoteException;

    public java.util.Map<Integer, java.util.Map<String, String>> getAppTools(String app, UserInfo userInfo) throws MXException, RemoteException;

    public java.util.Map<Integer, java.util.Map<String, String>> getSystemOptionMap(UserInfo userInfo) throws MXException, RemoteException;

    public java.util.Map<Integer, java.util.Hashtable<String, String>> getModules(UserInfo userInfo) throws MXException, RemoteException;

    public java.util.HashMap<String, java.util.HashMap<String, java.util.HashMap<String, java.util.HashSet<String>>>> getAppsStructure()
        throws MXException, RemoteException;

    public java.util.Map<String, java.util.Map<String, String>> getQueryMap(String app, UserInfo userInfo) throws MXException, RemoteException;

    /**
     * The queries come as a TreeMap, so the caller hands them over sorted by key.
     */
    public void setQueryMap(String app, java.util.TreeMap<String, java.util.Map<String, String>> queries, UserInfo userInfo)
        throws MXException, RemoteException;
}
