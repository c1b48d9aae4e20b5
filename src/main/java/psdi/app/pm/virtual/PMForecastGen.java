package psdi.app.pm.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.mbo.NonPersistentMboRemote;

/**
 * The parameters of a forecast generation run (PMForecastGenSet): how many days ahead
 * (GENDURATION), whether it runs as a queued job (ASYNC) and whom that job reports to
 * (TOEMAILADDR).
 */
public class PMForecastGen extends NonPersistentMbo implements NonPersistentMboRemote
{
    /**
     * Its values are kept in no table, so they last only while its set is open.
     */
    public PMForecastGen(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
