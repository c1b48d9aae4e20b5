package psdi.app.persongroup;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;

/**
 * The set of person groups, as its callers see it.
 */
public interface PersonGroupSetRemote extends MboSetRemote
{
    /**
     * True makes the set read-only for a lookup; false lifts that.
     */
    public void setIsLookup(boolean isLookup) throws RemoteException;
}
