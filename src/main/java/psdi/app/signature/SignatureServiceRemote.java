package psdi.app.signature;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * The signature service (MAXSERVICE SIGNATURE): users, security groups and their memberships,
 * as its callers see it.
 */
public interface SignatureServiceRemote extends Remote
{
    public String getEveryoneGroup(UserInfo userInfo) throws MXException, RemoteException;
}
