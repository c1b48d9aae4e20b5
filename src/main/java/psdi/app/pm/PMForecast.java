package psdi.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A date a PM falls due (PMFORECAST). A forecast is deleted only by the one that regenerates
 * or trims the PM's forecast, which sets canDeletePMForecast first.
 */
public class PMForecast extends Mbo
{
    /**
     * False by default, so any delete of a forecast not marked first fails canDelete.
     */
    public boolean canDeletePMForecast = false;

    public PMForecast(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Refuses every delete unless canDeletePMForecast was set.
     */
    public void canDelete() throws MXException, RemoteException
    {
        if (!canDeletePMForecast)
            throw new MXApplicationException("pm", "cannotDeletePMForecast", new Object[] {getString("pmnum")});
    }
}
