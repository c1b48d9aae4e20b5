/*
 * Inserts the flattened records of one message into an interface table, and optionally a row into
 * a poll table, within a single commit. The caller gives the rows, the action of each row and the
 * connection properties to the constructor, then calls setIfaceTabledata and afterwards
 * releaseResources. setIfaceTabledata opens the connection and keeps it in a field, and
 * releaseResources uses the remote flag that connect set to choose how to give it back. Only
 * values whose names match a column the table reports are written.
 */
package psdi.iface.intertables;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import psdi.iface.mic.MicUtil;
import psdi.security.ConnectionKey;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * Writes the rows of a message to an interface table: one row for each record, with the message
 * id (TRANSID), the row's number in it (TRANSSEQ), the external system, the channel, the
 * action and the values of those of the table's columns that the record has. The table is in the
 * program's database, or where ISREMOTE is 1 in the one that DRIVER, URL, USERNAME and PASSWORD
 * name. A poll table, where one is named, gets a row for the message (TRANSID, IFACENAME,
 * EXTSYSNAME, IFACETBNAME, TRANSLANGUAGE).
 */
public class WriteToIfaceTable
{
    /**
     * The key under which the program's database manager hands out the local connection and takes
     * it back in releaseResources.
     */
    private static final ConnectionKey KEY = new ConnectionKey("MXIFACETABLE");

    private final String pollTable;
    private final String extSysName;
    private final String ifaceName;
    private final String tableName;
    private final List<Map<String, String>> rows;
    private final Map<String, String> props;
    private final List<String> actions;
    private final String messageId;
    private final String language;
    /**
     * Set by setIfaceTabledata and cleared by releaseResources, so releasing twice does nothing
     * the second time.
     */
    private Connection con;
    /**
     * Remembered from connect so that releaseResources closes a remote connection and frees a
     * local one by KEY.
     */
    private boolean remote;

    public WriteToIfaceTable(String extSysName, String ifaceName, String tableName, List<Map<String, String>> rows,
        Map<String, String> props, List<String> actions, String messageId, String language)
    {
        this(null, extSysName, ifaceName, tableName, rows, props, actions, messageId, language);
    }

    public WriteToIfaceTable(String pollTable, String extSysName, String ifaceName, String tableName, List<Map<String, String>> rows,
        Map<String, String> props, List<String> actions, String messageId, String language)
    {
        this.pollTable = pollTable;
        this.extSysName = extSysName;
        this.ifaceName = ifaceName;
        this.tableName = tableName;
        this.rows = rows;
        this.props = props;
        this.actions = actions;
        this.messageId = messageId;
        this.language = language;
    }

    private Connection connect() throws MXException, SQLException
    {
        // Only the exact string "1" selects the remote database; a missing or other value uses the
        // program's own database.
        remote = "1".equals(props.get("ISREMOTE"));
        if (remote)
        {
            try
            {
                // A driver class is loaded only when DRIVER is given; otherwise DriverManager must
                // already know a driver for the URL.
                if (props.get("DRIVER") != null)
                    Class.forName(props.get("DRIVER"));
            }
            catch (ClassNotFoundException e)
            {
                throw new MXSystemException("iface", "could_not_write", e);
            }
            Connection c = DriverManager.getConnection(props.get("URL"), props.get("USERNAME"), props.get("PASSWORD"));
            // Auto-commit is turned off so that all inserts are committed together at the end of
            // setIfaceTabledata, or rolled back together.
            c.setAutoCommit(false);
            return c;
        }
        try
        {
            return MXServer.getMXServer().getDBManager().getConnection(KEY);
        }
        catch (java.rmi.RemoteException e)
        {
            throw new MXSystemException("system", "major", e);
        }
    }

    // the table's columns, upper case; the table must be there
    private static Set<String> columns(Connection c, String table) throws SQLException, MXException
    {
        Set<String> cols = new LinkedHashSet<String>();
        DatabaseMetaData md = c.getMetaData();
        // Databases store table names in different cases, so the name is tried in upper case, in
        // lower case and as given. The first form that returns any columns wins.
        for (String name : new String[] {table.toUpperCase(), table.toLowerCase(), table})
        {
            try (ResultSet rs = md.getColumns(null, null, name, null))
            {
                while (rs.next())
                    cols.add(rs.getString("COLUMN_NAME").toUpperCase());
            }
            if (!cols.isEmpty())
                return cols;
        }
        // A table for which no form returns a column is treated as absent and stops the write
        // before any insert.
        throw new MXSystemException("iface", "noifacetable", new Object[] {table});
    }

    /**
     * Writes the rows (and the poll row) in one transaction.
     */
    public void setIfaceTabledata() throws MXException
    {
        try
        {
            con = connect();
            Set<String> cols = columns(con, tableName);
            for (int i = 0; i < rows.size(); i++)
            {
                List<String> names = new ArrayList<String>();
                List<Object> values = new ArrayList<Object>();
                names.add("TRANSID");
                values.add(messageId);
                names.add("TRANSSEQ");
                // TRANSSEQ counts from 1, so the third record of a message gets 3. TRANSID and
                // TRANSSEQ are added without a column check and must exist in the table.
                values.add(i + 1);
                add(cols, names, values, "EXTSYSNAME", extSysName);
                add(cols, names, values, "IFACENAME", ifaceName);
                // A record with no matching action entry gets a null ACTION rather than an index
                // error.
                add(cols, names, values, "ACTION", actions.size() > i ? actions.get(i) : null);
                // Names already added are skipped, so a record value named TRANSID or ACTION
                // cannot replace the message's own value. Empty strings are written as null.
                for (Map.Entry<String, String> value : rows.get(i).entrySet())
                    if (!names.contains(value.getKey()))
                        add(cols, names, values, value.getKey(), value.getValue().length() == 0 ? null : value.getValue());
                insert(tableName, names, values);
            }
            if (pollTable != null)
            {
                List<String> names = new ArrayList<String>();
                List<Object> values = new ArrayList<Object>();
                Set<String> pollCols = columns(con, pollTable);
                add(pollCols, names, values, "TRANSID", messageId);
                add(pollCols, names, values, "IFACENAME", ifaceName);
                add(pollCols, names, values, "EXTSYSNAME", extSysName);
                add(pollCols, names, values, "IFACETBNAME", tableName);
                add(pollCols, names, values, "TRANSLANGUAGE", language);
                insert(pollTable, names, values);
            }
            // The commit comes only after every record and the poll row are inserted, so a failure
            // anywhere leaves none of them.
            con.commit();
        }
        catch (SQLException e)
        {
            // On an SQL failure the inserts are rolled back first. A rollback that also fails is
            // only logged, so the caller still gets the original error.
            try
            {
                if (con != null)
                    con.rollback();
            }
            catch (SQLException r)
            {
                MicUtil.INTEGRATIONLOGGER.error("Rollback failed", r);
            }
            throw new MXSystemException("iface", "could_not_write", e);
        }
    }

    private static void add(Set<String> cols, List<String> names, List<Object> values, String name, Object value)
    {
        if (cols.contains(name))
        {
            names.add(name);
            values.add(value);
        }
    }

    private void insert(String table, List<String> names, List<Object> values) throws SQLException
    {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < names.size(); i++)
            marks.append(i == 0 ? "?" : ", ?");
        // One placeholder is built per column, so three names give "values (?, ?, ?)" and the
        // values are bound in the same order.
        try (PreparedStatement ps = con.prepareStatement("insert into " + table + " (" + String.join(", ", names) + ") values (" + marks + ")"))
        {
            for (int i = 0; i < values.size(); i++)
                ps.setObject(i + 1, values.get(i));
            ps.executeUpdate();
        }
    }

    /**
     * Must be called after setIfaceTabledata, including after it fails; it does nothing if no
     * connection was opened.
     */
    public void releaseResources()
    {
        if (con == null)
            return;
        try
        {
            if (remote)
                con.close();
            else
                MXServer.getMXServer().getDBManager().freeConnection(KEY);
        }
        catch (Exception e)
        {
            MicUtil.INTEGRATIONLOGGER.error("Connection not released", e);
        }
        con = null;
    }
}
