package psdi.iface.mic;

import java.io.File;
import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXAccessException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * Helpers of the integration framework: its logger, the internal values of its domains and the
 * global directory where integration files are written.
 */
public class MicUtil
{
    public static final MXLogger INTEGRATIONLOGGER = MXLoggerFactory.getLogger("maximo.integration");

    private MicUtil()
    {
    }

    /**
     * The internal value of an external value of a synonym domain, e.g. HOLD for a status shown
     * under another name.
     */
    public static String getInternalValueList(String domainId, String externalValue) throws MXException, RemoteException
    {
        return MXServer.getMXServer().getMaximoDD().getTranslator().toInternalString(domainId, externalValue);
    }

    /**
     * The integration global directory: the system property mxe.int.globaldir (MAXPROPVALUE, the
     * row that the file download servlet reads too); without it the working directory.
     */
    public static File getGlobalDir() throws MXException, RemoteException
    {
        MXServer server = MXServer.getMXServer();
        // The property is read as the system user, whatever the caller.
        MboSetRemote props = server.getMboSet("MAXPROPVALUE", server.getSystemUserInfo());
        try
        {
            SqlFormat sqf = new SqlFormat("propname = :1");
            sqf.setString(1, "mxe.int.globaldir");
            props.setWhere(sqf.format());
            props.reset();
            MboRemote prop = props.getMbo(0);
            // A missing row, a null value and an empty value all give the working directory.
            String dir = prop == null || prop.isNull("propvalue") ? "" : prop.getString("propvalue");
            return new File(dir.equals("") ? "." : dir);
        }
        finally
        {
            // The set is closed even when the read fails.
            props.close();
        }
    }

    /**
     * The rows of a query of the integration's own tables, each a map from the upper-case column
     * name to its value; the values given fill the query's ? in order.
     */
    public static List<Map<String, Object>> select(String sql, Object... params) throws MXException
    {
        List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
        DBManager db;
        try
        {
            db = MXServer.getMXServer().getDBManager();
        }
        catch (RemoteException e)
        {
            throw new MXSystemException("system", "major", e);
        }
        Connection con = db.getConnection(db.getSystemConnectionKey());
        try (PreparedStatement ps = con.prepareStatement(sql))
        {
            // Values bind to the ? marks by position, counting from 1.
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            try (ResultSet rs = ps.executeQuery())
            {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next())
                {
                    Map<String, Object> row = new LinkedHashMap<String, Object>();
                    for (int c = 1; c <= md.getColumnCount(); c++)
                        row.put(md.getColumnLabel(c).toUpperCase(), rs.getObject(c));
                    rows.add(row);
                }
            }
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            // Statement and result set are closed before the connection is freed, on failure too.
            db.freeConnection(db.getSystemConnectionKey());
        }
        return rows;
    }

    /**
     * The active user of the user id, as a message that runs as that user needs it.
     */
    public static UserInfo getUserInfo(String userId) throws MXException
    {
        List<Map<String, Object>> rows = select("select userid, loginid, personid from maxuser where userid = ? and status = 'ACTIVE'",
            userId.toUpperCase());
        if (rows.isEmpty())
            throw new MXAccessException("access", "invaliduser");
        Map<String, Object> row = rows.get(0);
        // The language is always EN.
        return new UserInfo((String) row.get("USERID"), (String) row.get("LOGINID"), (String) row.get("PERSONID"), "EN");
    }

    public static boolean isTrue(Object value)
    {
        // Integer 1, "1", "TRUE" and "y" are true; a Long 1 is true through its text. 0, "yes" and
        // null are false.
        return value != null && (value.equals(1) || "1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString())
            || "Y".equalsIgnoreCase(value.toString()));
    }

    /**
     * The integration global directory's path (mxe.int.globaldir).
     */
    public static String getMeaGlobalDir()
    {
        try
        {
            return getGlobalDir().getPath();
        }
        catch (Exception e)
        {
            INTEGRATIONLOGGER.error(e.getMessage(), e);
            return ".";
        }
    }

    /**
     * Whom the integration's errors are mailed to (mxe.int.admintoemail, comma separated), or null.
     */
    public static String getToEmail()
    {
        return property("mxe.int.admintoemail");
    }

    /**
     * The sender of the integration's mails (mxe.int.adminfromemail), or null.
     */
    public static String getFromEmail()
    {
        return property("mxe.int.adminfromemail");
    }

    private static String property(String name)
    {
        try
        {
            return MXServer.getMXServer().getProperty(name);
        }
        catch (RemoteException e)
        {
            // A remote failure reads as an unset property.
            return null;
        }
    }

    /**
     * The type (ITEMTYPE) of the record's item, read from the object named (ITEM) by the record's
     * ITEMNUM and ITEMSETID; null where there is no such item.
     */
    public static String getItemType(MboRemote mbo, String itemObject) throws MXException, RemoteException
    {
        // The :itemnum and :itemsetid are bound from the record's own values. Only the first item
        // found is read.
        MboSetRemote items = mbo.getMboSet("$ITEMTYPE", itemObject, "itemnum = :itemnum and itemsetid = :itemsetid");
        MboRemote item = items.getMbo(0);
        return item == null || item.isNull("itemtype") ? null : item.getString("itemtype");
    }
}
