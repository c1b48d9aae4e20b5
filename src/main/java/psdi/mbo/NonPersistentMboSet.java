package psdi.mbo;

import java.rmi.RemoteException;

/**
 * A set of records that live only in memory: it reads nothing from the database and its
 * records are made by add.
 */
public abstract class NonPersistentMboSet extends MboSet
{
    public NonPersistentMboSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }
}
