package psdi.app.signature.virtual;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.txn.MXTransaction;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The database access of the user that owns the set (DATABASEACCESS): one record, made with the
 * set. Once the user's save is committed, the database user that the record named before is
 * dropped and the one it names is made with its password (statements that the database commits
 * of themselves, so they follow the user's save).
 */
public class DatabaseAccessIDSet extends NonPersistentMboSet
{
    public DatabaseAccessIDSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new DatabaseAccessID(ms);
    }

    /**
     * The set's record is made once the set is joined to its user (the relationship is set
     * right after the owner), so that it starts from the user's database user id.
     */
    public void setRelationship(String relationship)
    {
        // The owner must be known before setup, since add copies the id from it.
        super.setRelationship(relationship);
        try
        {
            // count() == 0 keeps a second call from adding a second record.
            if (getOwner() != null && count() == 0)
                setup();
        }
        catch (MXException | RemoteException e)
        {
            // setRelationship declares no checked exceptions, so failures go out unchecked.
            throw new IllegalStateException(e);
        }
    }

    public void fireEventsAfterDBCommit(MXTransaction txn) throws MXException, RemoteException
    {
        // Only the first record is used. A set without one has nothing to apply.
        DatabaseAccessID access = (DatabaseAccessID)getMbo(0);
        if (access == null)
            return;
        Connection con = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
        try
        {
            String before = access.getString("origdbuserid");
            String after = access.getString("databaseuserid").toUpperCase();
            // Drop only when the id has changed. before is compared ignoring case, since after is
            // upper-case.
            if (before.length() > 0 && !before.equalsIgnoreCase(after))
            {
                // A user name cannot be a bound parameter, so it goes into the text as a quoted
                // identifier. "if exists" keeps an already missing user from failing the drop.
                try (PreparedStatement ps = con.prepareStatement("drop user if exists \"" + before.toUpperCase() + "\""))
                {
                    ps.execute();
                }
            }
            // Without a new password nothing is created, so a kept id with an empty password
            // leaves the database user as it is.
            if (after.length() > 0 && !access.isNull("password"))
            {
                // "if not exists" leaves an existing user alone, so the alter that follows sets
                // the password in either case.
                try (PreparedStatement ps = con.prepareStatement("create user if not exists \"" + after + "\" password ?"))
                {
                    ps.setString(1, access.getString("password"));
                    ps.execute();
                }
                try (PreparedStatement ps = con.prepareStatement("alter user \"" + after + "\" set password ?"))
                {
                    ps.setString(1, access.getString("password"));
                    ps.execute();
                }
            }
            // Reset so that a later save compares against what the database now holds, and the
            // passwords are not kept.
            access.setValue("origdbuserid", after, NOACCESSCHECK);
            access.setValueNull("password", NOACCESSCHECK);
            access.setValueNull("passwordcheck", NOACCESSCHECK);
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
        }
    }
}
