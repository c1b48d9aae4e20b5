package psdi.txn;

import java.rmi.RemoteException;

import psdi.util.MXException;

/**
 * Work that takes part in a transaction beside its records: it is told when the records are
 * written (before the commit), when they are committed and when they are rolled back.
 */
public interface Transactable
{
    /**
     * Called by MXTransaction.saveTransactables once the records are written, before the commit.
     */
    public void saveTransaction(MXTransaction txn) throws MXException, RemoteException;

    public void commitTransaction(MXTransaction txn) throws MXException, RemoteException;

    /**
     * A failure here is logged by MXTransaction and does not stop the rollback of other work.
     */
    public void rollbackTransaction(MXTransaction txn) throws MXException, RemoteException;

    public void undoTransaction(MXTransaction txn) throws MXException, RemoteException;

    public boolean validateTransaction(MXTransaction txn) throws MXException, RemoteException;

    public void fireEventsBeforeDB(MXTransaction txn) throws MXException, RemoteException;

    public void fireEventsAfterDB(MXTransaction txn) throws MXException, RemoteException;

    public void fireEventsAfterDBCommit(MXTransaction txn) throws MXException, RemoteException;
}
