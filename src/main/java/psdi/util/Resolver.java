package psdi.util;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.server.DBManager;
import psdi.server.MXServer;

/**
 * Finds the program's messages, kept in MAXMESSAGES by message group and key.
 */
public class Resolver
{
    private static final Resolver resolver = new Resolver();

    private Resolver()
    {
    }

    public static Resolver getResolver()
    {
        return resolver;
    }

    /**
     * The message of the group and key; a message not kept, or not read, stands as group#key.
     */
    public MaxMessage getMessage(String group, String key)
    {
        DBManager db;
        try
        {
            db = MXServer.getMXServer().getDBManager();
        }
        catch (RemoteException e)
        {
            return new MaxMessage(group + "#" + key);
        }
        Connection con = db.getConnection(db.getSystemConnectionKey());
        if (con == null)
            return new MaxMessage(group + "#" + key);
        try (PreparedStatement ps = con.prepareStatement("select value from maxmessages where msggroup = ? and msgkey = ?"))
        {
            ps.setString(1, group);
            ps.setString(2, key);
            try (ResultSet rs = ps.executeQuery())
            {
                return new MaxMessage(rs.next() ? rs.getString(1) : group + "#" + key);
            }
        }
        catch (SQLException | RuntimeException e)
        {
            psdi.util.logging.MXLoggerFactory.getLogger("maximo.sql").error("Message " + group + "#" + key + " not read", e);
            return new MaxMessage(group + "#" + key);
        }
        finally
        {
            db.freeConnection(db.getSystemConnectionKey());
        }
    }
}
