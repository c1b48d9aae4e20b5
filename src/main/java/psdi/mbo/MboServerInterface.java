package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;

import psdi.security.ConnectionKey;
import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * What a set of business objects asks of the service that made it: other sets, the data
 * dictionary and the database connections.
 */
public interface MboServerInterface
{
    public MboSetRemote getMboSet(String objectName, UserInfo userInfo) throws MXException, RemoteException;

    public MaximoDD getMaximoDD() throws RemoteException;

    public Connection getDBConnection(ConnectionKey key) throws MXException, RemoteException;

    public void freeDBConnection(ConnectionKey key) throws RemoteException;
}
