package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The signature service: the service of users (MAXUSER), security groups (MAXGROUP) and their
 * memberships (GROUPUSER).
 */
public class SignatureService extends AppService implements SignatureServiceRemote
{
    public SignatureService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
    }

    /**
     * The security group that every user belongs to: the system variable EVERYONEGROUP, or null
     * where none is set.
     */
    public String getEveryoneGroup(UserInfo userInfo) throws MXException, RemoteException
    {
        return getMaxVar().getString("EVERYONEGROUP", null);
    }
}
