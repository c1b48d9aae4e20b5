package psdi.app.meter;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A meter, as its callers see it.
 */
public interface MeterRemote extends MboRemote
{
    /**
     * True only where the internal METERTYPE value is CONTINUOUS.
     */
    public boolean isContinuous() throws MXException, RemoteException;
}
