package psdi.txn;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;

import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * One save: the connection that its work runs on, and the sets that took part, which hear of
 * the commit once it is done.
 */
public class MXTransaction
{
    private final Connection connection;
    private final List<MboSet> sets = new ArrayList<MboSet>();

    public MXTransaction(Connection connection)
    {
        this.connection = connection;
    }

    public Connection getConnection()
    {
        return connection;
    }

    /**
     * Joins the set to the transaction, once.
     */
    public void add(MboSet set)
    {
        if (!sets.contains(set))
            sets.add(set);
    }

    /**
     * Tells each set of the transaction, in the order they joined, that its work is committed.
     */
    public void fireEventsAfterDBCommit() throws MXException, RemoteException
    {
        for (MboSet set : new ArrayList<MboSet>(sets))
            set.fireEventsAfterDBCommit(this);
    }
}
