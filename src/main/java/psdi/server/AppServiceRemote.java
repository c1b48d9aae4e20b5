package psdi.server;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * A service of the server as its users reach it: it makes the sets of its objects.
 */
public interface AppServiceRemote
{
    /**
     * Each call makes a new set, working as the given user.
     */
    public MboSetRemote getMboSet(String objectName, UserInfo userInfo) throws MXException, RemoteException;
}
