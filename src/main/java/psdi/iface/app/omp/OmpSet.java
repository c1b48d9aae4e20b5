/*
 * A set whose rows are created as Omp records, each holding an operational management product's
 * name and console host.
 */
package psdi.iface.app.omp;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The operational management products (OMP).
 */
public class OmpSet extends MboSet
{
    public OmpSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Omp(ms);
    }
}
