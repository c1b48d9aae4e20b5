package psdi.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A set of preventive maintenance records, as its callers see it.
 */
public interface PMSetRemote extends MboSetRemote
{
    /**
     * Generates every PM's forecast; one PM's error becomes a set warning.
     */
    public void generateForecast(int genDuration) throws MXException, RemoteException;
}
