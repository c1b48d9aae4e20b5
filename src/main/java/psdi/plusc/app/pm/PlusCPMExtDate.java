package psdi.plusc.app.pm;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * An extension of a PM's due date (PLUSCPMEXTDATE): the date the work may be put off to
 * (EXTDATE), the extension it replaces (PREVDATE) and why (COMMENTS).
 */
public class PlusCPMExtDate extends Mbo implements PlusCPMExtDateRemote
{
    /**
     * The class adds no behaviour to Mbo beyond the type it is known by.
     */
    public PlusCPMExtDate(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
