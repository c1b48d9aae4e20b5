package psdi.iface.mic;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import psdi.iface.jms.JMSData;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * Message tracking (MAXINTMSGTRK): a message of a publish channel or enterprise service whose
 * MESSAGETRACKING is on is logged under its unique id as it is put on a queue, and the log is
 * taken back where the put is rolled back.
 */
public class MsgTracker
{
    /**
     * Logs the message where its service tracks messages; answers whether it was logged.
     */
    public boolean trackMessage(Map<String, String> properties, byte[] data) throws MXException
    {
        // The interface name and the unique id are what a log row is keyed by, so a message
        // lacking either is not logged.
        String ifaceName = properties.get("INTERFACE");
        String messageId = properties.get(JMSData.MESSAGE_UNIQUEID);
        if (ifaceName == null || messageId == null)
            return false;
        // The union finds the name among publish channels and enterprise services alike. No row
        // with tracking on means no log.
        if (MicUtil.select("select 1 from maxifaceout where ifacename = ? and messagetracking = 1"
            + " union select 1 from maxifacein where ifacename = ? and messagetracking = 1", ifaceName, ifaceName).isEmpty())
            return false;
        // The external system is the destination property where there is one, else the sender.
        String extSysName = properties.get("destination") != null ? properties.get("destination") : properties.get("SENDER");
        // The body is stored as UTF-8 text with status RECEIVED, stamped with the current time.
        update("insert into maxintmsgtrk (meamsgid, extsysname, ifacename, status, msgdata, statusdate) values (?, ?, ?, ?, ?, ?)",
            messageId, extSysName, ifaceName, "RECEIVED", new String(data, StandardCharsets.UTF_8),
            new java.sql.Timestamp(System.currentTimeMillis()));
        return true;
    }

    /**
     * Takes back the log of the message; answers whether there was one.
     */
    public boolean rollbackTrackingLog(String messageId) throws MXException
    {
        // True where at least one row was deleted. An unknown id gives false.
        return update("delete from maxintmsgtrk where meamsgid = ?", messageId) > 0;
    }

    /**
     * Runs one statement on the system connection and commits it at once. The connection is freed
     * in every case, including a failed statement, and SQL errors come back as MXSystemException.
     */
    private static int update(String sql, Object... params) throws MXException
    {
        DBManager db;
        try
        {
            db = MXServer.getMXServer().getDBManager();
        }
        catch (java.rmi.RemoteException e)
        {
            throw new MXSystemException("system", "major", e);
        }
        Connection con = db.getConnection(db.getSystemConnectionKey());
        try (PreparedStatement ps = con.prepareStatement(sql))
        {
            // Parameters bind in order: params[0] to placeholder 1, and so on.
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            int count = ps.executeUpdate();
            // Commits before the connection is freed. A statement that fails is never committed.
            con.commit();
            return count;
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            db.freeConnection(db.getSystemConnectionKey());
        }
    }
}
