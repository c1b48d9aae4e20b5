package psdi.app.configure;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The objects of the database configuration, as their callers see them.
 */
public interface MaxObjectCfgSetRemote extends MboSetRemote
{
    /**
     * The longest GL attribute length, or 0 if there is none.
     */
    public int getGLMaxtypeLength() throws MXException, RemoteException;

    /**
     * Gives every GL attribute the length.
     */
    public void setGLMaxtypeLength(int length) throws MXException, RemoteException;
}
