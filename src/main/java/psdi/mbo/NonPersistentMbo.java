package psdi.mbo;

import java.rmi.RemoteException;

/**
 * A record that lives only in memory: its object has no table, so saving runs its hooks and
 * writes nothing.
 */
public class NonPersistentMbo extends Mbo
{
    public NonPersistentMbo(MboSet ms) throws RemoteException
    {
        // Like any record, it is made within its set.
        super(ms);
    }
}
