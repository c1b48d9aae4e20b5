package psdi.app.appsetup;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import psdi.mbo.MaximoCache;
import psdi.security.UserInfo;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The conditional user interface of the applications: for each signature option of an
 * application, the control groups (CTRLGROUP) and the condition that governs each (CTRLCONDITION), and
 * for each condition and its outcome the control properties that it sets (CTRLCONDPROP). Read
 * on first use, kept until reloaded.
 */
public class CtrlCondPropCache implements MaximoCache
{
    private MXServer mxs;
    /**
     * Keyed APP/SIGOPTION in upper case; each value maps a GROUPSEQ to its CTRLCONDITIONID and
     * CONDITIONNUM.
     */
    private final Map<String, TreeMap<Integer, HashMap<String, Object>>> groups = new HashMap<String, TreeMap<Integer, HashMap<String, Object>>>();
    /**
     * Keyed CTRLCONDITIONID/RESULT. A null value means the condition sets nothing and is kept, so
     * that condition is not read again.
     */
    private final Map<String, HashMap<String, String>> properties = new HashMap<String, HashMap<String, String>>();

    public String getName()
    {
        return "CTRLCONDPROP";
    }

    /**
     * Only empties the maps; rows are read on first request.
     */
    public void init() throws MXException
    {
        reload();
    }

    public void init(MXServer mxs) throws MXException
    {
        // mxs must be set before any getter is called, because the getters reach the database
        // through it.
        this.mxs = mxs;
        init();
    }

    /**
     * Synchronized like the getters, so a reload cannot run while a getter is filling a map.
     */
    public synchronized void reload() throws MXException
    {
        groups.clear();
        properties.clear();
    }

    /**
     * Forgets what is kept of the application.
     */
    public synchronized void reload(String app) throws MXException
    {
        // The trailing slash keeps app WO from dropping WOTRACK/ keys. Properties are keyed by
        // condition, not application, so all of them are dropped.
        groups.keySet().removeIf(k -> k.startsWith(app.toUpperCase() + "/"));
        properties.clear();
    }

    private Connection connect(DBManager db) throws MXException
    {
        // Callers free this connection in their finally blocks.
        Connection con = db.getConnection(db.getSystemConnectionKey());
        if (con == null)
            throw new MXSystemException("system", "dbconnectionnull");
        return con;
    }

    /**
     * The control groups of the application's signature option by their GROUPSEQ, each with
     * its CTRLCONDITIONID and CONDITIONNUM; empty where the option is not conditional.
     */
    public synchronized TreeMap<Integer, HashMap<String, Object>> getCtrlGroups(String app, String sigOption) throws MXException, RemoteException
    {
        // For app "wotrack" and option "read" the key is WOTRACK/READ, so the case of the
        // arguments does not matter.
        String key = app.toUpperCase() + "/" + sigOption.toUpperCase();
        TreeMap<Integer, HashMap<String, Object>> found = groups.get(key);
        if (found != null)
            return found;
        found = new TreeMap<Integer, HashMap<String, Object>>();
        DBManager db = mxs.getDBManager();
        try (PreparedStatement ps = connect(db).prepareStatement("select g.groupseq, c.ctrlconditionid, c.conditionnum from ctrlgroup g"
            + " join ctrlcondition c on c.ctrlgroupid = g.ctrlgroupid where g.app = ? and g.optionname = ? order by g.groupseq"))
        {
            ps.setString(1, app.toUpperCase());
            ps.setString(2, sigOption.toUpperCase());
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    HashMap<String, Object> group = new HashMap<String, Object>();
                    group.put("CTRLCONDITIONID", rs.getLong(2));
                    group.put("CONDITIONNUM", rs.getString(3));
                    // A later row with the same GROUPSEQ replaces the earlier one, so each
                    // sequence keeps one condition.
                    found.put(rs.getInt(1), group);
                }
            }
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            // Freed on every path, even where the query failed.
            db.freeConnection(db.getSystemConnectionKey());
        }
        // An empty map is kept too, so an option that is not conditional is read only once.
        groups.put(key, found);
        return found;
    }

    /**
     * The control properties (PROPERTY to VALUE) that the condition sets when its outcome is
     * the one given (CONDITIONRESULT, TRUE or FALSE); null where it sets none.
     */
    public synchronized HashMap<String, String> getPropertyCache(UserInfo userInfo, String ctrlConditionId, String conditionResult) throws MXException, RemoteException
    {
        // For condition 1234 and "true" the key is 1234/TRUE. A null result goes through
        // String.valueOf and becomes NULL.
        String key = ctrlConditionId + "/" + String.valueOf(conditionResult).toUpperCase();
        // containsKey rather than a null check, so a condition that is known to set nothing is not
        // read again.
        if (properties.containsKey(key))
            return properties.get(key);
        HashMap<String, String> found = new HashMap<String, String>();
        DBManager db = mxs.getDBManager();
        try (PreparedStatement ps = connect(db).prepareStatement("select property, propertyvalue from ctrlcondprop"
            + " where ctrlconditionid = ? and conditionresult = ?"))
        {
            ps.setString(1, ctrlConditionId);
            ps.setString(2, String.valueOf(conditionResult).toUpperCase());
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                    found.put(rs.getString(1), rs.getString(2));
            }
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            db.freeConnection(db.getSystemConnectionKey());
        }
        // An empty result is stored as null and still found by containsKey.
        properties.put(key, found.isEmpty() ? null : found);
        return properties.get(key);
    }
}
