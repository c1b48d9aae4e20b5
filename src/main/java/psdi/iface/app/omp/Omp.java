package psdi.iface.app.omp;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * An operational management product (OMP): its product name and the host of its console.
 */
public class Omp extends Mbo implements OmpRemote
{
    /**
     * No rules of its own; the behaviour of the base record applies.
     */
    public Omp(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
