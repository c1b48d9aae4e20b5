/*
 * Turns the pending configuration rows into DDL and metadata updates in two passes, objects first
 * and then the attributes of objects neither added nor removed, before clearing every CHANGED
 * flag. runConfigDB claims the shared running flag under the instance lock, clears it in its last
 * finally, and hands the collected status to whatever listener is set at the end. The methods that
 * reach the database take the system connection and free it in finally, running their SQL through
 * rows, update and execute.
 */
package psdi.app.configure;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.server.AppService;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The database configuration service (CONFIGURE): applies the changes marked in MAXOBJECTCFG and
 * MAXATTRIBUTECFG (CHANGED I add, R remove, Y change) to the tables and to MAXOBJECT and
 * MAXATTRIBUTE. A run that adds, removes or changes a table's columns (level 2) needs admin mode;
 * a run that changes objects only (level 1) does not.
 */
public class ConfigureService extends AppService implements ConfigureServiceRemote
{
    // set while a configuration run is going on
    private volatile boolean running = false;
    // the record that is told the run's progress (its STATUS attribute)
    private MboRemote listener = null;

    public ConfigureService() throws RemoteException
    {
    }

    public ConfigureService(MXServer mx) throws RemoteException
    {
        super(mx);
    }

    /**
     * Read without the lock, so the answer may be stale while a run starts or ends.
     */
    public boolean configIsRunning()
    {
        return running;
    }

    /**
     * 0 where nothing is to be configured, 2 where a table is added, removed or has its columns
     * changed, else 1.
     */
    public int getConfigLevel() throws MXException, RemoteException
    {
        // Any added or removed object, or any attribute change, even on an object with no table,
        // makes the level 2; each count uses its own connection.
        if (count("select count(*) from maxobjectcfg where changed in ('I', 'R')") > 0
                || count("select count(*) from maxattributecfg where changed in ('I', 'R', 'Y')") > 0)
            return 2;
        return count("select count(*) from maxobjectcfg where changed = 'Y'") > 0 ? 1 : 0;
    }

    public synchronized void listenToConfigDB(MboRemote listener, boolean listen)
    {
        // Only the same record can detach itself, so an older caller cannot drop a newer listener.
        if (listen)
            this.listener = listener;
        else if (this.listener == listener)
            this.listener = null;
    }

    /**
     * Applies every pending change; the listener's STATUS tells each step.
     */
    public void runConfigDB(MboRemote listener) throws MXException, RemoteException
    {
        // Check and set under one lock, the same one listenToConfigDB takes: a second caller sees
        // the flag and gets ConfigdbRunning.
        synchronized (this)
        {
            if (running)
                throw new MXApplicationException("configure", "ConfigdbRunning");
            if (getConfigLevel() == 2 && !MXServer.getMXServer().isAdminModeOn(true))
                throw new MXApplicationException("configure", "AdminModeRequired");
            running = true;
            this.listener = listener;
        }
        // All statements of the run share this connection and are committed at the end only when
        // auto-commit is off.
        DBManager db = MXServer.getMXServer().getDBManager();
        Connection con = db.getConnection(db.getSystemConnectionKey());
        // One line per step, ending in Done or in the SQL error message; the listener gets it in
        // finally.
        StringBuilder status = new StringBuilder();
        try
        {
            // Columns: 0 object, 1 entity (table) name, 2 CHANGED, 3 class name, 4 persistent.
            List<String[]> objects = rows(con, "select objectname, entityname, changed, classname, persistent from maxobjectcfg where changed <> 'N'");
            for (String[] o : objects)
            {
                // DDL runs only for a persistent ('1') object with an entity name; other objects
                // change metadata only.
                boolean table = "1".equals(o[4]) && o[1] != null;
                if (o[2].equals("I"))
                {
                    StringBuilder columns = new StringBuilder();
                    // Attributes not marked R form the columns: ASSETNUM (ALN, 12) and QTY
                    // (DECIMAL) give ASSETNUM VARCHAR(12), QTY DECIMAL(15,2).
                    for (String[] a : rows(con, "select attributename, maxtype, length from maxattributecfg where objectname = ? and changed <> 'R'", o[0]))
                        columns.append(columns.length() == 0 ? "" : ", ").append(name(a[0])).append(' ').append(sqlType(a[1], a[2]));
                    if (table)
                        execute(con, "create table " + name(o[1]) + " (" + columns + ")");
                    // No class name means psdi.mbo.PlainMboSet; an object without a table keeps a
                    // null entity name.
                    update(con, "insert into maxobject (objectname, classname, entityname) values (?, ?, ?)", o[0],
                        o[3] == null ? "psdi.mbo.PlainMboSet" : o[3], table ? o[1] : null);
                    // Attribute numbers follow the order in which the select returns the rows,
                    // through rownum(); a null length becomes 0.
                    update(con, "insert into maxattribute (objectname, attributename, attributeno, maxtype, length)"
                        + " select objectname, attributename, rownum(), maxtype, coalesce(length, 0) from maxattributecfg where objectname = ? and changed <> 'R'", o[0]);
                    status.append("Added ").append(o[0]).append('\n');
                }
                else if (o[2].equals("R"))
                {
                    if (table)
                        execute(con, "drop table if exists " + name(o[1]));
                    // The object's configuration rows are deleted too, so nothing of it is left
                    // for the attribute pass or the final flag resets.
                    update(con, "delete from maxattribute where objectname = ?", o[0]);
                    update(con, "delete from maxobject where objectname = ?", o[0]);
                    update(con, "delete from maxattributecfg where objectname = ?", o[0]);
                    update(con, "delete from maxobjectcfg where objectname = ?", o[0]);
                    status.append("Removed ").append(o[0]).append('\n');
                }
                else
                {
                    if (o[3] != null)
                        update(con, "update maxobject set classname = ? where objectname = ?", o[3], o[0]);
                    status.append("Changed ").append(o[0]).append('\n');
                }
            }
            // The join on CHANGED N or Y skips attributes of objects added or removed above.
            // Columns: 0 object, 1 attribute, 2 CHANGED, 3 type, 4 length, 5 entity, 6 persistent.
            List<String[]> attributes = rows(con, "select a.objectname, a.attributename, a.changed, a.maxtype, a.length, o.entityname, o.persistent"
                + " from maxattributecfg a join maxobjectcfg o on o.objectname = a.objectname where a.changed <> 'N' and o.changed in ('N', 'Y')");
            for (String[] a : attributes)
            {
                boolean table = "1".equals(a[6]) && a[5] != null;
                if (a[2].equals("I"))
                {
                    if (table)
                        execute(con, "alter table " + name(a[5]) + " add column " + name(a[1]) + " " + sqlType(a[3], a[4]));
                    // The next number after the object's highest: with numbers up to 7 the
                    // attribute gets 8, with none it gets 1.
                    update(con, "insert into maxattribute (objectname, attributename, attributeno, maxtype, length)"
                        + " select ?, ?, coalesce(max(attributeno), 0) + 1, ?, ? from maxattribute where objectname = ?",
                        a[0], a[1], a[3], a[4] == null ? "0" : a[4], a[0]);
                    status.append("Added ").append(a[0]).append('.').append(a[1]).append('\n');
                }
                else if (a[2].equals("R"))
                {
                    // Removal drops the column where there is a table, then the MAXATTRIBUTE and
                    // configuration rows.
                    if (table)
                        execute(con, "alter table " + name(a[5]) + " drop column if exists " + name(a[1]));
                    update(con, "delete from maxattribute where objectname = ? and attributename = ?", a[0], a[1]);
                    update(con, "delete from maxattributecfg where objectname = ? and attributename = ?", a[0], a[1]);
                    status.append("Removed ").append(a[0]).append('.').append(a[1]).append('\n');
                }
                else
                {
                    // Any other value, such as Y, alters the column to the configured type and
                    // length and copies both to MAXATTRIBUTE.
                    if (table)
                        execute(con, "alter table " + name(a[5]) + " alter column " + name(a[1]) + " set data type " + sqlType(a[3], a[4]));
                    update(con, "update maxattribute set maxtype = ?, length = ? where objectname = ? and attributename = ?",
                        a[3], a[4] == null ? "0" : a[4], a[0], a[1]);
                    status.append("Changed ").append(a[0]).append('.').append(a[1]).append('\n');
                }
            }
            // Flags are reset only after both passes, so a run failing earlier leaves every
            // CHANGED mark in place.
            update(con, "update maxattributecfg set changed = 'N' where changed <> 'N'");
            update(con, "update maxobjectcfg set changed = 'N' where changed <> 'N'");
            if (!con.getAutoCommit())
                con.commit();
            status.append("Done");
        }
        catch (SQLException e)
        {
            // Only SQL errors land in the status; an MXException such as InvalidName from name()
            // passes through, and the listener gets the steps so far without Done.
            status.append(e.getMessage());
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            db.freeConnection(db.getSystemConnectionKey());
            // Read again here, so a listener set or removed during the run decides who gets the
            // status.
            MboRemote l = this.listener;
            // running is cleared even if setting the status throws, so later runs are not refused.
            try
            {
                if (l != null)
                    l.setValue("status", status.toString(), MboConstants.NOACCESSCHECK);
            }
            finally
            {
                running = false;
            }
        }
    }

    /**
     * Takes back the changes not yet applied: added objects and attributes go, the rest are
     * read again from MAXATTRIBUTE.
     */
    public void removeChanges() throws MXException, RemoteException
    {
        DBManager db = MXServer.getMXServer().getDBManager();
        Connection con = db.getConnection(db.getSystemConnectionKey());
        try
        {
            // Attributes of added objects are found through the MAXOBJECTCFG rows marked I, so
            // they must go before those rows.
            update(con, "delete from maxattributecfg where changed = 'I' or objectname in (select objectname from maxobjectcfg where changed = 'I')");
            update(con, "delete from maxobjectcfg where changed = 'I'");
            // Rows marked Y or R return to N with type and length read back from MAXATTRIBUTE, the
            // values last applied.
            update(con, "update maxattributecfg c set changed = 'N', maxtype = (select a.maxtype from maxattribute a where a.objectname = c.objectname"
                + " and a.attributename = c.attributename), length = (select a.length from maxattribute a where a.objectname = c.objectname"
                + " and a.attributename = c.attributename) where changed <> 'N'");
            update(con, "update maxobjectcfg set changed = 'N' where changed <> 'N'");
            if (!con.getAutoCommit())
                con.commit();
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

    /**
     * A view must have attributes for its select list.
     */
    public void verifyView(String viewName) throws MXException, RemoteException
    {
        DBManager db = MXServer.getMXServer().getDBManager();
        Connection con = db.getConnection(db.getSystemConnectionKey());
        try
        {
            // Only the presence of configured attributes is checked; none gives CheckViewMeta with
            // the view name.
            if (rows(con, "select attributename from maxattributecfg where objectname = ?", viewName).isEmpty())
                throw new MXApplicationException("configure", "CheckViewMeta", new Object[] {viewName});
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

    public boolean nativeTableExists(String tableName) throws MXException, RemoteException
    {
        DBManager db = MXServer.getMXServer().getDBManager();
        Connection con = db.getConnection(db.getSystemConnectionKey());
        try
        {
            // Current schema only, compared in upper case, so workorder matches WORKORDER.
            return !rows(con, "select table_name from information_schema.tables where table_schema = schema() and upper(table_name) = upper(?)",
                tableName).isEmpty();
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

    /**
     * Has the database gather the statistics of the table, or of all tables for null.
     */
    public void updateStatistics(String tableName) throws MXException, RemoteException
    {
        DBManager db = MXServer.getMXServer().getDBManager();
        Connection con = db.getConnection(db.getSystemConnectionKey());
        try
        {
            // Null analyzes everything; asset runs analyze table ASSET.
            execute(con, tableName == null ? "analyze" : "analyze table " + name(tableName));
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

    /**
     * Reads the indexes of the table (of all tables for null) from the database into
     * MAXSYSINDEXES.
     */
    public void refreshIndexMetadata(String tableName) throws MXException, RemoteException
    {
        DBManager db = MXServer.getMXServer().getDBManager();
        Connection con = db.getConnection(db.getSystemConnectionKey());
        try
        {
            // One parameter array binds tbname in the delete and table_name in the insert; null
            // binds nothing and replaces all rows.
            String only = tableName == null ? "" : " and table_name = ?";
            String[] params = tableName == null ? new String[0] : new String[] {tableName.toUpperCase()};
            update(con, "delete from maxsysindexes where 1 = 1" + (tableName == null ? "" : " and tbname = ?"), params);
            // Index types containing UNIQUE or starting with PRIMARY map to U, all others to D.
            update(con, "insert into maxsysindexes (name, tbname, uniquerule) select index_name, table_name,"
                + " case when index_type_name like '%UNIQUE%' or index_type_name like 'PRIMARY%' then 'U' else 'D' end"
                + " from information_schema.indexes where table_schema = schema()" + only, params);
            if (!con.getAutoCommit())
                con.commit();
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

    // a table or column name as the configuration holds it: letters, digits and _ only
    private static String name(String name) throws MXException
    {
        // Identifiers are joined into DDL text, so only a letter followed by letters, digits or _
        // passes: asset_2 gives ASSET_2, while null, 2x or a-b throw InvalidName.
        if (name == null || !name.matches("[A-Za-z][A-Za-z0-9_]*"))
            throw new MXApplicationException("configure", "InvalidName", new Object[] {name});
        return name.toUpperCase();
    }

    private static String sqlType(String maxType, String length)
    {
        // No length counts as 0; a length that is not an integer throws NumberFormatException.
        int len = length == null ? 0 : Integer.parseInt(length);
        // Null maps to an empty string because a switch on a null String throws
        // NullPointerException; it then falls to the VARCHAR default.
        switch (maxType == null ? "" : maxType)
        {
        case "INTEGER": case "SMALLINT": case "YORN": return "INTEGER";
        case "BIGINT": return "BIGINT";
        case "DECIMAL": case "AMOUNT": case "FLOAT": return "DECIMAL(15,2)";
        case "DATE": case "DATETIME": case "TIME": return "TIMESTAMP";
        // (ALN, 30) gives VARCHAR(30) and (UPPER, null) gives VARCHAR(254); the other cases ignore
        // the length.
        default: return "VARCHAR(" + (len > 0 ? len : 254) + ")";
        }
    }

    private int count(String sql) throws MXException, RemoteException
    {
        DBManager db = MXServer.getMXServer().getDBManager();
        Connection con = db.getConnection(db.getSystemConnectionKey());
        try
        {
            // A count(*) query yields one row, whose first column holds the number.
            return Integer.parseInt(rows(con, sql).get(0)[0]);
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

    private static List<String[]> rows(Connection con, String sql, String... params) throws SQLException
    {
        List<String[]> rows = new ArrayList<String[]>();
        try (PreparedStatement ps = con.prepareStatement(sql))
        {
            // Parameters bind as strings in order; columns read back as strings with SQL NULL as
            // null, which is why callers test o[1], o[3] and a[4].
            for (int i = 0; i < params.length; i++)
                ps.setString(i + 1, params[i]);
            try (ResultSet rs = ps.executeQuery())
            {
                int n = rs.getMetaData().getColumnCount();
                while (rs.next())
                {
                    String[] row = new String[n];
                    for (int i = 0; i < n; i++)
                        row[i] = rs.getString(i + 1);
                    rows.add(row);
                }
            }
        }
        return rows;
    }

    private static void update(Connection con, String sql, String... params) throws SQLException
    {
        try (PreparedStatement ps = con.prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
                ps.setString(i + 1, params[i]);
            ps.executeUpdate();
        }
    }

    /**
     * Plain Statement for DDL, which binds no parameters; the identifiers in it pass through
     * name().
     */
    private static void execute(Connection con, String sql) throws SQLException
    {
        try (Statement s = con.createStatement())
        {
            s.execute(sql);
        }
    }
}
