/*
 * Makes the set of labor records, handing the framework a Labor object for each record it reads.
 */
package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of labor records.
 */
public class LaborSet extends MboSet implements LaborSetRemote
{
    public LaborSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * The base set calls this for each record it loads.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Labor(ms);
    }
}
