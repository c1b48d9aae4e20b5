/*
 * Declares the remote calls a client can make on this set beyond those of MboSetRemote; each may
 * fail with MXException or RemoteException.
 */
package psdi.app.scconfig;

import java.rmi.RemoteException;
import java.util.HashSet;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Start centers, as their callers see them.
 */
public interface SCConfigSetRemote extends MboSetRemote
{
    public void getUserStartCenters() throws MXException, RemoteException;

    public void getUserMobileStartCenters() throws MXException, RemoteException;

    public boolean isSCAdmin() throws MXException, RemoteException;

    /**
     * The HashSet is raw, so callers must cast its elements themselves.
     */
    public HashSet getAllowedPortlets() throws MXException, RemoteException;

    public boolean canUpdateSC() throws MXException, RemoteException;
}
