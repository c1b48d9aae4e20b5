package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The set of users, as its callers see it.
 */
public interface MaxUserSetRemote extends MboSetRemote
{
    /**
     * Part of the remote view of the set, so callers must handle RemoteException as well as
     * MXException.
     */
    public String getMaxGroupAdminWhereMain() throws MXException, RemoteException;
}
