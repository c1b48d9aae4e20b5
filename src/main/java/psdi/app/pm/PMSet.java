package psdi.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A set of preventive maintenance records.
 */
public class PMSet extends MboSet implements PMSetRemote
{
    public PMSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PM(ms);
    }

    /**
     * Generates the forecast of every PM of the set; the error of one PM becomes a warning of
     * the set, and the others go on.
     */
    public void generateForecast(int genDuration) throws MXException, RemoteException
    {
        MboRemote pm;
        // Every record must be a PMRemote for the cast.
        for (int i = 0; (pm = getMbo(i)) != null; i++)
        {
            try
            {
                ((PMRemote)pm).generateForecast(genDuration);
            }
            catch (MXException e)
            {
                // Only MXException is caught; a RemoteException still ends the run, though the PMs
                // done before it keep their forecasts, each saved on its own.
                addWarning(e);
            }
        }
    }
}
