/*
 * Wraps one pooled JDBC connection from the server's DB manager: connect obtains it, the execute
 * methods run statements and close them, and executeQuery keeps its statement open so the returned
 * ResultSet stays readable. commit and rollBack act on the same connection, and close returns it
 * to the pool. The result-set scroll type is read from configuration once, in the constructor.
 * Each statement's run time is logged, and statements over the configured time limit are reported
 * as warnings, optionally with an execution plan. connect must come before any execute, and
 * nothing works after close.
 */
package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import psdi.security.ConnectionKey;
import psdi.server.ConRef;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.FixedLoggers;
import psdi.util.logging.MXLogger;

public class DBShortcut implements FixedLoggers
{
    Connection connection = null;
    /**
     * Plain instance fields rather than constants; execute compares its type against them, and any
     * value other than UPDATE or QUERY runs a generic execute.
     */
    public int UPDATE = 1;
    public int QUERY = 2;
    public int ANY = 0;

    ConnectionKey conKey;
    /**
     * Held open so the ResultSet returned by executeQuery remains usable; it is closed by the next
     * executeQuery or by close.
     */
    Statement queryStatement = null;
    String userName = "";
    // 4 = forward only, 5 = scroll insensitive, 6 = scroll sensitive
    int resultSetType = 4;

    /**
     * Values other than the three recognised type names, and any failure reading the
     * configuration, leave the default of 4 (forward only).
     */
    public DBShortcut()
    {
    try {
        String resultType = MXServer.getMXServer().getConfig().getProperty("mxe.db.resultsettype", "TYPE_FORWARD_ONLY");
        if(resultType != null && resultType.equalsIgnoreCase("TYPE_FORWARD_ONLY"))
            resultSetType = 4;
        else if(resultType != null && resultType.equalsIgnoreCase("TYPE_SCROLL_INSENSITIVE"))
            resultSetType = 5;
        else if(resultType != null && resultType.equalsIgnoreCase("TYPE_SCROLL_SENSITIVE"))
            resultSetType = 6;
    } catch(Exception e) {}
    }

    public void connect(ConnectionKey conKey) throws RemoteException, MXApplicationException
    {
        this.conKey = conKey;
        // conKey is stored before the null check, so close can still free it after a failed
        // connect.
        connection  = MXServer.getMXServer().getDBManager().getConnection(conKey);
        userName = conKey.getLoginUserName();

        if(connection == null)
        {
            throw new MXApplicationException("system", "dbconnectionnull");
        }
    }

    /**
     Execute the given SQL statement.

     @param type DBShortcut.UPDATE, DBShortcut.QUERY, or DBShortcut.ANY
     @param sqlStat Statement to execute
    */
    public void execute(int type, SqlFormat sqlStat) throws MXException
    {
        if(connection != null)
        {
            Statement s = null;
            try
            {

                try
                {
                    // Any other stored value falls back to a forward-only, read-only statement.
                    if(resultSetType == 4)
                      s = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
                    else if(resultSetType == 5)
                      s = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    else if(resultSetType == 6)
                      s = connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
                    else
                      s = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);

                    long startTime = System.currentTimeMillis();

                    // Example: type QUERY runs executeQuery, but the ResultSet is discarded and
                    // the statement is closed in finally. Use executeQuery(String) to read rows.
                    if(type == UPDATE)
                        s.executeUpdate(sqlStat.format());
                    else
                        if(type == QUERY)
                            s.executeQuery(sqlStat.format());
                        else
                            s.execute(sqlStat.format());
                    // The timing covers only the execute call, not the second format() used for
                    // logging.
                    long execTime = System.currentTimeMillis() - startTime;
                    logSQLStatementTime(SQLLOGGER, sqlStat.format(), execTime, connection);
                }
                catch (SQLException e)
                {
                    // SQL errors are printed and passed to the caller as a system exception.
                    e.printStackTrace();
                    throw new MXSystemException("system", "sql", e);
                }


            }
            finally
            {
                try
                {
                    // Errors while closing are swallowed, so they cannot replace a SQL exception
                    // already thrown.
                    if(s != null)
                    {
                        s.close();
                    }
                }
                catch(SQLException e1)
                {

                }

            }
            return;
        }
        else
        {
            throw new MXApplicationException("system", "dbconnectionnull");
        }
    }

    /**
     DBShortcut.execute(DBShortcut.ANY, sqlStat)
    */
    public void execute(SqlFormat sqlStat) throws MXException
    {
        execute(ANY, sqlStat);
    }

    public void commit() throws SQLException
    {
        if(connection != null)
        {
            // Connections opened for preview are rolled back instead of committed, so preview work
            // is never persisted.
            if(conKey.isPreview())
            {
                connection.rollback();
            }
            else
            {
                connection.commit();
            }
        }
    }

    public void close()
    {
        try
        {
            if(queryStatement != null)
                queryStatement.close();
            // Errors are ignored, and connection is cleared regardless, so afterwards execute
            // throws dbconnectionnull and executeQuery returns null.
            MXServer.getMXServer().getDBManager().freeConnection(conKey);
        }
        catch(Exception e) {}

        connection = null;
    }

    public void rollBack() throws SQLException
    {
        if(connection == null)
        {
            return;
        }
        else
        {
            connection.rollback();
            return;
        }
    }


public ResultSet executeQuery(String sqlStat)
{
    if(connection != null)
    {
        ResultSet rs = null;
        try
        {
            // Closing the previous statement also closes its ResultSet, so a caller must finish
            // reading one query's rows before running the next.
            if(queryStatement != null)
                queryStatement.close();
            if(resultSetType == 4)
                queryStatement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY);
            else if(resultSetType == 5)
                queryStatement = connection.createStatement(ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
            else if(resultSetType == 6)
                queryStatement = connection.createStatement(ResultSet.TYPE_SCROLL_SENSITIVE, ResultSet.CONCUR_READ_ONLY);
            long startTime = System.currentTimeMillis();
            rs = queryStatement.executeQuery(sqlStat);
            long execTime = System.currentTimeMillis() - startTime;
            logSQLStatementTime(SQLLOGGER, sqlStat, execTime, connection);
        }
        catch (SQLException e)
        {
            // Failures are printed and logged, not thrown, and the caller receives a null
            // ResultSet.
            e.printStackTrace();
          if(MAXIMOLOGGER.isErrorEnabled())
            MAXIMOLOGGER.error(e);
        }
        catch (Exception e)
        {
            e.printStackTrace();
          if(MAXIMOLOGGER.isErrorEnabled())
            MAXIMOLOGGER.error(e);
        }

        return rs;
    }
    else
    {
        // Without a connection, the message is printed to standard output and null is returned.
        System.out.println(new MXSystemException("system", "dbshortcut01").getMessage());
        return null;
    }
}
private void logSQLStatementTime(MXLogger logger, String sqlStatement, long time, Connection conn)
{
    StringBuffer lQuery = new StringBuffer("");
     // Example: with time-limit logging on and a limit of 1000 ms, a 1500 ms statement is warned
     // with the user, SPID, SQL text and time. A plan is added only when plan logging is on and no
     // table-scan exclusions are configured.
     if(DBManager.needToLogSQLOnTimeLimit() && time > DBManager.getSQLTimeLimit())
     {
      String par0 = "";
      String par1 = "";
      if(conn instanceof ConRef) par0 = " SPID = (" + ((ConRef)conn).getSPID() + ") ";
      if(DBManager.needToLogSQLPlan() && DBManager.sqlTableScanExclude().isEmpty())
      {
       StringBuffer strBuf = DBManager.logSQLPlan(conn, sqlStatement);
       if(strBuf != null) par1 = strBuf.toString();
      }
      Object [] params = {userName, par0, sqlStatement, time + "", par1};
      MAXIMOLOGGER.warn(new MXSystemException("system", "dbshortcut02", params).getMessage());
     } else
     if(logger.isInfoEnabled())
     {
      String par0 = "";
      if(conn instanceof ConRef) par0 = " SPID = (" + ((ConRef)conn).getSPID() + ") ";
      Object[] params = {userName, par0, sqlStatement};
      logger.info(new MXSystemException("system", "dbshortcut03", params).getMessage());
     }
      // Plan logging runs whenever it is enabled, independent of the slow-statement branch above.
      if(DBManager.needToLogSQLPlan())
      {
       StringBuffer strBuf = DBManager.logSQLPlan(conn, sqlStatement);
       // When info is off, the SQL text is prepended, since it was not logged above; otherwise
       // only the plan is written.
       if(strBuf != null)
        if(!logger.isInfoEnabled())
        {
         lQuery.append(sqlStatement);
         lQuery.append(strBuf);
         MAXIMOLOGGER.info(lQuery);
        } else
        {
         MAXIMOLOGGER.info(strBuf);
        }
      }
}
}
