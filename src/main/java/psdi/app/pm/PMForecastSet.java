/*
 * Builds the set of a PM's forecast dates. Each record the framework loads or adds into it is made
 * by getMboInstance as a PMForecast.
 */
package psdi.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A set of PM forecast dates.
 */
public class PMForecastSet extends MboSet
{
    public PMForecastSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PMForecast(ms);
    }
}
