/*
 * Declares the calls that remote callers make on the database configuration service. Each method
 * may throw RemoteException, and most may also throw MXException.
 */
package psdi.app.configure;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The database configuration service (MAXSERVICE CONFIGURE), as its callers see it.
 */
public interface ConfigureServiceRemote extends Remote
{
    public boolean configIsRunning() throws RemoteException;

    public int getConfigLevel() throws MXException, RemoteException;

    public void runConfigDB(MboRemote listener) throws MXException, RemoteException;

    /**
     * Like configIsRunning, this declares only RemoteException, so callers need not handle
     * MXException here.
     */
    public void listenToConfigDB(MboRemote listener, boolean listen) throws RemoteException;

    public void removeChanges() throws MXException, RemoteException;

    public void verifyView(String viewName) throws MXException, RemoteException;

    public boolean nativeTableExists(String tableName) throws MXException, RemoteException;

    public void updateStatistics(String tableName) throws MXException, RemoteException;

    public void refreshIndexMetadata(String tableName) throws MXException, RemoteException;
}
