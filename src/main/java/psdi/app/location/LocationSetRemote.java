package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A set of locations, as its callers see it.
 */
public interface LocationSetRemote extends MboSetRemote
{
    public void setStoreroom() throws MXException, RemoteException;

    public void setNonStoreroom() throws MXException, RemoteException;

    /**
     * Gives an empty string rather than a clause where the user may reach no site.
     */
    public String getSqlForAuthorizedStorerooms() throws MXException, RemoteException;
}
