package psdi.app.system;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * The system service, as its callers see it.
 */
public interface SystemServiceRemote
{
    /**
     * Returns null where no lookup map exists for the attribute.
     */
    public Object[] getLookupKeyMap(String objectName, String attributeName, UserInfo userInfo) throws MXException, RemoteException;
}
