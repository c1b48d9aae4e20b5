package psdi.app.financial;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.util.MXException;

/**
 * The financial service (MAXSERVICE FINANCIAL), as its callers see it.
 */
public interface FinancialServiceRemote extends Remote
{
    /**
     * Gives the organization's default GL account for the group and value, or null when none is
     * set.
     */
    public String getAccountDefaults(UserInfo userInfo, String defaultGroup, String groupValue, String orgId)
        throws MXException, RemoteException;
}
