package psdi.iface.mos;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Reads the records of a set by position for writing them out. Once discardable, the iterator
 * keeps no record it handed out.
 */
public class MboIterator
{
    private final MboSetRemote set;
    private boolean discardable = false;
    private MboRemote current;

    public MboIterator(MboSetRemote set)
    {
        this.set = set;
    }

    public String getName() throws RemoteException
    {
        return set.getName();
    }

    public int count() throws MXException, RemoteException
    {
        return set.count();
    }

    public void setDiscardable()
    {
        discardable = true;
    }

    /**
     * In discardable mode the record is returned but not kept as current, so the iterator holds no
     * reference to it.
     */
    public MboRemote get(int index) throws MXException, RemoteException
    {
        MboRemote mbo = set.getMbo(index);
        current = discardable ? null : mbo;
        return mbo;
    }
}
