package psdi.server;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * The system variables (MAXVARS), as their callers see them: a variable is read for a site or an
 * organization where it is set for one, else at the system level.
 */
public interface MaxVarServiceRemote extends Remote
{
    /**
     * Returns null where the variable has no value at any level.
     */
    public String getString(String varName, String orgSiteId) throws MXException, RemoteException;

    /**
     * Returns false where the variable is unset.
     */
    public boolean getBoolean(String varName, String orgSiteId) throws MXException, RemoteException;
}
