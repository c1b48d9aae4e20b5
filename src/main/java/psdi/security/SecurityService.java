package psdi.security;

import java.rmi.RemoteException;

import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The security service (MAXSERVICE SECURITY): the user that the server's own work runs as.
 */
public class SecurityService extends AppService
{
    public SecurityService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
    }

    public UserInfo getSystemUserInfo() throws MXException, RemoteException
    {
        return getMXServer().getSystemUserInfo();
    }
}
