/*
 * A set of routes whose records come back as Route objects.
 */
package psdi.app.route;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The routes.
 */
public class RouteSet extends MboSet
{
    public RouteSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Every fetched or added row is built as a Route.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Route(ms);
    }
}
