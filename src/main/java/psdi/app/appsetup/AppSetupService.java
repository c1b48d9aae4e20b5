package psdi.app.appsetup;

import java.rmi.RemoteException;

import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The application setup service: when the server makes it, it keeps the presentation cache
 * (PRESENTATION) and the cache of conditional control properties (CTRLCONDPROP) in the server.
 */
public class AppSetupService extends AppService implements AppSetupServiceRemote
{
    /**
     * Final, so the caches registered with the server are always the ones the getters return.
     */
    private final PresentationCache presentationCache = new PresentationCache();
    private final CtrlCondPropCache condPropCache = new CtrlCondPropCache();

    public AppSetupService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
        // Each cache is registered under its own getName, once for each service made.
        mxServer.addToMaximoCache(presentationCache.getName(), presentationCache);
        mxServer.addToMaximoCache(condPropCache.getName(), condPropCache);
    }

    public PresentationCache getPresentationCache() throws MXException, RemoteException
    {
        return presentationCache;
    }

    public CtrlCondPropCache getCondPropCache() throws MXException, RemoteException
    {
        return condPropCache;
    }
}
