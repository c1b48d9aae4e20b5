package psdi.mbo;

import java.rmi.RemoteException;

import psdi.util.MXException;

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

    /**
     * Starts the set afresh with one new record, which it returns.
     */
    public MboRemote setup() throws MXException, RemoteException
    {
        // Removes from the first record on until none is left.
        while (moveFirst() != null)
            remove();
        // NOACCESSCHECK adds the record even where the set's access would refuse an add.
        return addAtEnd(NOACCESSCHECK);
    }
}
