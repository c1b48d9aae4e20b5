/*
 * Holds the extensions of a PM's due date. getMboInstance makes each record this set creates a
 * PlusCPMExtDate, so the set's rows take that record class.
 */
package psdi.plusc.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The extensions of a PM's due date.
 */
public class PlusCPMExtDateSet extends MboSet
{
    public PlusCPMExtDateSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PlusCPMExtDate(ms);
    }
}
