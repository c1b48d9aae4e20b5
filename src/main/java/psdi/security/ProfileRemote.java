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

    public String getInsertItemSet() throws MXException, RemoteException;

    public boolean getSite(String siteId) throws MXException, RemoteException;

    public boolean sysLevelApp(String app) throws MXException, RemoteException;

    public boolean siteLevelApp(String app) throws MXException, RemoteException;

    public boolean getAppOptionAuth(String app, String optionName, String siteOrOrgId) throws MXException, RemoteException;
}
