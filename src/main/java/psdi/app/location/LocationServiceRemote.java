package psdi.app.location;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * The location service (MAXSERVICE LOCATION), as its callers see it.
 */
public interface LocationServiceRemote extends Remote
{
    /**
     * Returns a where clause fragment; an unknown type throws MXApplicationException.
     */
    public String getCriteria(String criteriaName) throws MXException, RemoteException;

    public void verifyAllLocSystemSitesHaveOnePrimarySystem(UserInfo userInfo, MboSetRemote locSystemSet) throws MXException, RemoteException;
}
