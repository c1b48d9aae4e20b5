/*
 * Declares the start center service calls: listing a user's start centers, saving a start center
 * over its template, rebuilding one from its template, and mapping portlets to their controls.
 */
package psdi.app.scconfig;

import java.rmi.RemoteException;
import java.util.Hashtable;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * The start center service, as its callers see it.
 */
public interface SCConfigServiceRemote
{
    public Object[] getStartCenters(UserInfo userInfo) throws MXException, RemoteException;

    public void saveAsTemplate(String scconfigId, UserInfo userInfo) throws MXException, RemoteException;

    public long updateStartCenter(MboRemote startCenter) throws MXException, RemoteException;

    public Hashtable getPortletControlNameMap(UserInfo userInfo) throws MXException, RemoteException;
}
