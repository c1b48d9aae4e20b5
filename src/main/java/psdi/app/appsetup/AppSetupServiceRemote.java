package psdi.app.appsetup;

import java.rmi.Remote;
import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * The application setup service (MAXSERVICE APPSETUP) as the client sees it: the caches of
 * presentations and of conditional control properties.
 */
public interface AppSetupServiceRemote extends Remote
{
    /**
     * Both throw RemoteException, as every method of a Remote interface must.
     */
    public PresentationCache getPresentationCache() throws MXException, RemoteException;

    public CtrlCondPropCache getCondPropCache() throws MXException, RemoteException;
}
