package psdi.txn;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
    /**
     * Set only when save took the connection from DBManager; a connection given to the constructor
     * is never freed here.
     */
    private ConnectionKey heldKey;
    private final List<MboSet> sets = new ArrayList<MboSet>();
    private final List<Transactable> transactables = new ArrayList<Transactable>();
    private final Map<String, Object> values = new HashMap<String, Object>();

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
        // contains uses equals, so a set joins once.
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
        // Iterates over a copy, so a set may join or leave the transaction while it saves.
        for (MboSet set : new ArrayList<MboSet>(sets))
        {
            // The first set takes the connection of its own user; later sets reuse it, whatever
            // their user.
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
        // With no connection nothing was saved: there is nothing to commit, and the sets are not
        // told.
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
        // Sets are told only after the database commit succeeds. A failed commit throws before any
        // set changes state and keeps the connection held.
        for (MboSet set : new ArrayList<MboSet>(sets))
            set.committed();
        // A held connection is freed before the events fire, so listeners do not run on it.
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
            // Frees a held connection even when the rollback fails.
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
            // Cleared so that the next save takes a fresh connection.
            connection = null;
        }
    }

    /**
     * Joins other work to the transaction, once: it is saved before the commit, and committed or
     * rolled back with the records.
     */
    public void add(Transactable work)
    {
        if (!transactables.contains(work))
            transactables.add(work);
    }

    /** A value kept with the transaction for the work that takes part in it. */
    public void put(String name, Object value)
    {
        values.put(name, value);
    }

    public Object get(String name)
    {
        return values.get(name);
    }

    public boolean getBoolean(String name)
    {
        // Only a Boolean TRUE reads as true; the string "true" reads false.
        return Boolean.TRUE.equals(values.get(name));
    }

    public String getString(String name)
    {
        Object value = values.get(name);
        return value == null ? null : value.toString();
    }

    /**
     * The records are written: the work joined to the transaction does its part before the commit.
     */
    public void saveTransactables() throws MXException, RemoteException
    {
        // Iterates over a copy, so work may join while it saves; the first failure stops the rest.
        for (Transactable work : new ArrayList<Transactable>(transactables))
            work.saveTransaction(this);
    }

    /**
     * The records are committed: the work joined to the transaction commits its part.
     */
    public void commitTransactables() throws MXException, RemoteException
    {
        for (Transactable work : new ArrayList<Transactable>(transactables))
            work.commitTransaction(this);
    }

    /**
     * The records are rolled back: so is the work joined to the transaction (each in turn, the
     * failure of one not stopping the others).
     */
    public void rollbackTransactables()
    {
        // Each work is rolled back in turn; a failure is logged and the others still run.
        for (Transactable work : new ArrayList<Transactable>(transactables))
        {
            try
            {
                work.rollbackTransaction(this);
            }
            catch (Exception e)
            {
                psdi.util.logging.MXLoggerFactory.getLogger("maximo.sql").error("A rollback of " + work + " failed", e);
            }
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
