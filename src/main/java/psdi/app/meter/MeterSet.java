/*
 * Makes each record of the meter set as a Meter; the set adds no behaviour beyond that.
 */
package psdi.app.meter;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A set of meter records.
 */
public class MeterSet extends MboSet
{
    public MeterSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Meter(ms);
    }
}
