package psdi.server;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import psdi.security.ConnectionKey;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.FixedLoggers;

/**
 * Opens the database named in the server's properties and hands out one connection a
 * connection key, shared by the callers that hold the key until the last one frees it. On
 * the first start it creates the schema and the seed data from the SQL scripts that
 * db/scripts.txt on the class path names, in order.
 */
public class DBManager implements FixedLoggers
{
    /**
     * Each new DBManager replaces this static field with its own properties, and the static log
     * settings below read them. Until one is made they read an empty set: no time limit and no
     * plan.
     */
    private static Properties sqlLogConfig = new Properties();

    private final String url;
    private final Properties connectProps = new Properties();
    private final ConnectionKey systemKey;
    /**
     * A key is in connections exactly when it is in useCounts, and then with a count of at least
     * 1.
     */
    private final Map<ConnectionKey, ConRef> connections = new HashMap<ConnectionKey, ConRef>();
    private final Map<ConnectionKey, Integer> useCounts = new HashMap<ConnectionKey, Integer>();
    private boolean destroyed = false;

    DBManager(Properties config) throws MXException
    {
        url = config.getProperty("mxe.db.url");
        String driver = config.getProperty("mxe.db.driver");
        if (url == null)
            throw new MXSystemException("system", "nodburl");
        try
        {
            if (driver != null)
                Class.forName(driver);
        }
        catch (ClassNotFoundException e)
        {
            throw new MXSystemException("system", "nodbdriver", new Object[] {driver}, e);
        }
        connectProps.setProperty("user", config.getProperty("mxe.db.user", ""));
        connectProps.setProperty("password", config.getProperty("mxe.db.password", ""));
        systemKey = new ConnectionKey(config.getProperty("mxe.adminuserid", "MAXADMIN"));
        sqlLogConfig = config;
    }

    /**
     * Opens the database once to check that it can be reached, and creates the schema and the
     * seed data when it holds no schema yet.
     */
    void init() throws MXException
    {
        Connection con = getSystemConnection();
        try
        {
            // The schema counts as present when a table named MAXVARS is reported. The name is
            // matched in the case the database reports it.
            ResultSet rs = con.getMetaData().getTables(null, null, "MAXVARS", null);
            boolean hasSchema = rs.next();
            rs.close();
            if (!hasSchema)
            {
                MAXIMOLOGGER.info("Creating the database schema and seed data");
                // Names are split on any whitespace and run in the order listed. Empty entries
                // from leading whitespace are skipped.
                for (String script : readResource("/db/scripts.txt").split("\\s+"))
                {
                    if (!script.isEmpty())
                        runScript(con, "/db/" + script);
                }
                // There is one commit after all the scripts. On an SQLException, the rollback
                // below undoes what the database has not yet committed.
                con.commit();
            }
        }
        catch (SQLException e)
        {
            try
            {
                con.rollback();
            }
            catch (SQLException e1)
            {
            }
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            // This matches getSystemConnection above. That call is outside the try, so a failure
            // to connect frees nothing.
            freeConnection(systemKey);
        }
    }

    private static String readResource(String resource) throws MXException
    {
        try (InputStream in = DBManager.class.getResourceAsStream(resource))
        {
            if (in == null)
                throw new MXSystemException("system", "noscript", new Object[] {resource});
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        catch (IOException e)
        {
            throw new MXSystemException("system", "noscript", new Object[] {resource}, e);
        }
    }

    private void runScript(Connection con, String resource) throws SQLException, MXException
    {
        String script = readResource(resource);
        StringBuilder text = new StringBuilder();
        for (String line : script.split("\n"))
        {
            // Only whole lines starting with -- are dropped. A -- after code on the same line
            // stays in the statement.
            if (!line.trim().startsWith("--"))
                text.append(line).append('\n');
        }
        try (Statement s = con.createStatement())
        {
            // A statement ends with ; at the end of a line. The \s* also takes a \r, so CRLF files
            // split too. Two statements on one line go to the driver as one.
            for (String sql : text.toString().split(";\\s*\n"))
            {
                if (!sql.trim().isEmpty())
                    s.execute(sql);
            }
        }
    }

    private Connection getSystemConnection() throws MXException
    {
        Connection con = getConnection(systemKey);
        if (con == null)
            throw new MXSystemException("system", "dbconnect", new Object[] {url});
        return con;
    }

    public ConnectionKey getSystemConnectionKey()
    {
        return systemKey;
    }

    /**
     * The connection of the key, opened on its first use; each call must be matched by a
     * freeConnection. Null, with the error logged, when the database cannot be opened or
     * the server is shut down.
     */
    public synchronized Connection getConnection(ConnectionKey key)
    {
        ConRef con = connections.get(key);
        if (con == null)
        {
            if (destroyed)
            {
                MAXIMOLOGGER.error("The server is shut down: no connection for " + key.getLoginUserName());
                return null;
            }
            try
            {
                Connection jdbc = DriverManager.getConnection(url, connectProps);
                // Auto-commit is off, so every change needs a commit. Whatever is left uncommitted
                // is rolled back when the last use is freed.
                jdbc.setAutoCommit(false);
                con = wrap(jdbc, key);
            }
            catch (SQLException e)
            {
                MAXIMOLOGGER.error("Cannot open the database " + url, e);
                return null;
            }
            connections.put(key, con);
            useCounts.put(key, 0);
        }
        // A new connection's count starts at 0 and becomes 1 here.
        useCounts.put(key, useCounts.get(key) + 1);
        return con;
    }

    /**
     * Gives back one use of the key's connection; the last one rolls back what was not
     * committed and closes it.
     */
    public synchronized void freeConnection(ConnectionKey key)
    {
        Integer count = useCounts.get(key);
        // A key never taken, already freed to zero, or dropped by destroy is ignored.
        if (count == null)
            return;
        if (count > 1)
        {
            useCounts.put(key, count - 1);
            return;
        }
        useCounts.remove(key);
        close(connections.remove(key));
    }

    private static void close(Connection con)
    {
        try
        {
            con.rollback();
            con.close();
        }
        catch (SQLException e)
        {
            SQLLOGGER.warn("Closing a connection failed", e);
        }
    }

    /**
     * The database's current date and time.
     */
    public Timestamp getDatabaseDate() throws MXException
    {
        Connection con = getSystemConnection();
        try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery("select current_timestamp"))
        {
            rs.next();
            return rs.getTimestamp(1);
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            freeConnection(systemKey);
        }
    }

    public String getDatabaseProductName() throws MXException
    {
        Connection con = getSystemConnection();
        try
        {
            return con.getMetaData().getDatabaseProductName();
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            freeConnection(systemKey);
        }
    }

    /**
     * Closes every connection still open and opens no more. A database in a file, kept open
     * while the server runs (DB_CLOSE_DELAY=-1), is closed with it; an in-memory one lives as
     * long as the JVM.
     */
    public synchronized void destroy()
    {
        // This is set under the lock before closing, so no getConnection can open a connection
        // afterwards.
        destroyed = true;
        for (ConRef con : connections.values())
            close(con);
        connections.clear();
        useCounts.clear();
        if (url.startsWith("jdbc:h2:file:"))
        {
            // A new connection is opened just for SHUTDOWN, since the shared ones are all closed
            // by now.
            try (Connection jdbc = DriverManager.getConnection(url, connectProps); Statement s = jdbc.createStatement())
            {
                s.execute("SHUTDOWN");
            }
            catch (SQLException e)
            {
                MAXIMOLOGGER.error("Cannot close the database " + url, e);
            }
        }
    }

    private static ConRef wrap(Connection jdbc, ConnectionKey key) throws SQLException
    {
        String spid;
        try (Statement s = jdbc.createStatement(); ResultSet rs = s.executeQuery("select session_id()"))
        {
            // The session id is read once here. The proxy returns it without asking the database
            // again.
            spid = rs.next() ? rs.getString(1) : "";
        }
        InvocationHandler handler = new InvocationHandler()
        {
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
            {
                // Only getSPID and getConnectionKey are answered here. Every other call, close
                // included, goes to the JDBC connection, and the driver's own exception is
                // rethrown unwrapped.
                if (method.getName().equals("getSPID"))
                    return spid;
                if (method.getName().equals("getConnectionKey"))
                    return key;
                try
                {
                    return method.invoke(jdbc, args);
                }
                catch (InvocationTargetException e)
                {
                    throw e.getCause();
                }
            }
        };
        return (ConRef)Proxy.newProxyInstance(ConRef.class.getClassLoader(), new Class[] {ConRef.class}, handler);
    }

    /**
     * Whether a statement slower than mxe.db.logSQLTimeLimit milliseconds is logged as a
     * warning; 0 or no value turns it off.
     */
    /**
     * The database's number of the session of the connection, for the log; 0 where it has none.
     */
    public static int getSPID(Connection con)
    {
        // This asks the database each time. A failure or a non-numeric id gives 0.
        try (java.sql.Statement st = con.createStatement(); java.sql.ResultSet rs = st.executeQuery("select session_id()"))
        {
            return rs.next() ? rs.getInt(1) : 0;
        }
        catch (SQLException e)
        {
            return 0;
        }
    }

    public static boolean needToLogSQLOnTimeLimit()
    {
        return getSQLTimeLimit() > 0;
    }

    public static long getSQLTimeLimit()
    {
        try
        {
            // E.g. 500 logs statements slower than half a second. A blank, negative or non-numeric
            // value turns it off.
            return Long.parseLong(sqlLogConfig.getProperty("mxe.db.logSQLTimeLimit", "0").trim());
        }
        catch (NumberFormatException e)
        {
            return 0;
        }
    }

    public static boolean needToLogSQLPlan()
    {
        // Only true, in any letter case, turns it on.
        return "true".equalsIgnoreCase(sqlLogConfig.getProperty("mxe.db.logSQLPlan", "false").trim());
    }

    /**
     * The tables named in mxe.db.sqlTableScanExclude, upper case.
     */
    public static Set<String> sqlTableScanExclude()
    {
        String list = sqlLogConfig.getProperty("mxe.db.sqlTableScanExclude", "").trim();
        if (list.isEmpty())
            return Collections.emptySet();
        Set<String> tables = new HashSet<String>();
        // E.g. " asset, ,workorder " gives {ASSET, WORKORDER}.
        for (String table : list.split(","))
        {
            if (!table.trim().isEmpty())
                tables.add(table.trim().toUpperCase());
        }
        return tables;
    }

    /**
     * The database's plan for the statement, or null where it cannot give one.
     */
    public static StringBuffer logSQLPlan(Connection conn, String sqlStatement)
    {
        // Any failure gives null rather than an exception. A newline comes before each plan row.
        try (Statement s = conn.createStatement(); ResultSet rs = s.executeQuery("explain " + sqlStatement))
        {
            StringBuffer plan = new StringBuffer();
            while (rs.next())
                plan.append('\n').append(rs.getString(1));
            return plan;
        }
        catch (SQLException e)
        {
            return null;
        }
    }
}
