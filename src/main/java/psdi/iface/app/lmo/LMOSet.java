package psdi.iface.app.lmo;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The logical management operations (LMO), each by its name and namespace.
 */
public class LMOSet extends MboSet implements LMOSetRemote
{
    public LMOSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        // A plain Mbo: the operations carry no rules beyond those of the base record.
        return new Mbo(ms);
    }
}
