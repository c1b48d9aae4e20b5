package psdi.txn;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import psdi.mbo.MboSet;
import psdi.security.ConnectionKey;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * One save: the connection that its work runs on, and the sets that took part, which hear of
 * the commit once it is done. A transaction made without a connection (MXServer.createMXTransaction)
 * takes the connection of the first set it saves, and holds it until it is committed or rolled
 * back.
 */
public class MXTransaction
{
    private Connection connection;
    private ConnectionKey heldKey;
    private final List<MboSet> sets = new ArrayList<MboSet>();

    public MXTransaction(Connection connection)
    {
        this.connection = connection;
    }

    public MXTransaction()
    {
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
     * Takes the set out of the transaction.
     */
    public void remove(psdi.mbo.MboSetRemote set)
    {
        sets.remove(set);
    }

    /**
     * Writes the work of every set of the transaction, without committing it.
     */
    public void save() throws MXException, RemoteException
    {
        for (MboSet set : new ArrayList<MboSet>(sets))
        {
            if (connection == null)
            {
                heldKey = set.getUserInfo().getConnectionKey();
                connection = MXServer.getMXServer().getDBManager().getConnection(heldKey);
            }
            set.saveTransaction(this);
        }
    }

    /**
     * Commits the written work; the sets take their saved state.
     */
    public void commit() throws MXException, RemoteException
    {
        if (connection == null)
            return;
        try
        {
            connection.commit();
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        for (MboSet set : new ArrayList<MboSet>(sets))
            set.committed();
        release();
        fireEventsAfterDBCommit();
    }

    /**
     * Undoes the written work.
     */
    public void rollback() throws MXException, RemoteException
    {
        if (connection == null)
            return;
        try
        {
            connection.rollback();
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            release();
        }
    }

    private void release() throws RemoteException
    {
        if (heldKey != null)
        {
            DBManager db = MXServer.getMXServer().getDBManager();
            db.freeConnection(heldKey);
            heldKey = null;
            connection = null;
        }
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
