package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * The set of saved queries (QUERY), as the client sees it.
 */
public interface QuerySetRemote extends psdi.mbo.MboSetRemote
{
    /**
     * Replaces the set's where clause and order, then resets the set.
     */
    public void getQueriesForUser(String app) throws MXException, RemoteException;
}
