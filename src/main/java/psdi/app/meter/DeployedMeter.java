package psdi.app.meter;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A meter put on an asset or a location: its record names the meter (METERNAME) that the
 * METER relationship finds.
 */
public class DeployedMeter extends Mbo
{
    public DeployedMeter(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * The meter named, or null where none is.
     */
    public MeterRemote getTheMeter() throws MXException, RemoteException
    {
        // With no meter name the METER relationship is not read at all; otherwise the first METER
        // record is returned.
        if (isNull("metername"))
            return null;
        return (MeterRemote)getMboSet("METER").getMbo(0);
    }
}
