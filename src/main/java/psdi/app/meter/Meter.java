package psdi.app.meter;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A meter (METER): what is read, in which unit, and of which type (METERTYPE) its readings
 * are.
 */
public class Meter extends Mbo implements MeterRemote
{
    public Meter(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Whether the meter's readings run on continuously, as an odometer's do.
     */
    public boolean isContinuous() throws MXException, RemoteException
    {
        // Compared by internal value: any other type, or a type that maps to nothing, is not
        // continuous.
        return "CONTINUOUS".equals(getTranslator().toInternalStringNoException("METERTYPE", getString("metertype")));
    }
}
