package psdi.app.location;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A location, as its callers see it.
 */
public interface LocationRemote extends MboRemote
{
    public boolean isStore() throws MXException, RemoteException;

    public boolean inPrimarySystem() throws MXException, RemoteException;

    public String getAssetForLocation() throws MXException, RemoteException;

    public void autoWogen() throws MXException, RemoteException;
}
