package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;

import psdi.security.ConnectionKey;
import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.server.MaxVarServiceRemote;
import psdi.util.MXException;

/**
 * What a set of business objects asks of the service that made it: other sets, the data
 * dictionary and the database connections.
 */
public interface MboServerInterface
{
    public MboSetRemote getMboSet(String objectName, UserInfo userInfo) throws MXException, RemoteException;

    public MaximoDD getMaximoDD();

    /**
     * Each use in MboSet pairs this with freeDBConnection on the same key in a finally block, so
     * the connection is handed back on failure paths too.
     */
    public Connection getDBConnection(ConnectionKey key) throws MXException, RemoteException;

    public void freeDBConnection(ConnectionKey key) throws RemoteException;

    public MaxVarServiceRemote getMaxVar() throws MXException, RemoteException;

    public ProfileRemote getProfile(UserInfo userInfo) throws MXException, RemoteException;
}
