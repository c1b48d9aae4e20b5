package psdi.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;

/**
 * Opens a database connection of its own, outside the server's connection pool, for code that
 * reads the database before or beside the server (servlets, filters).
 */
public class DBConnect
{
    private DBConnect()
    {
    }

    /**
     * A connection to the database at the JDBC url, as the user; the schema owner, when given,
     * is made the connection's schema where the database knows it.
     */
    public static Connection getConnection(String url, String user, String password, String schemaOwner) throws SQLException
    {
        Connection con = DriverManager.getConnection(url, user, password);
        if (schemaOwner != null && schemaOwner.length() > 0)
        {
            try
            {
                con.setSchema(schemaOwner);
            }
            catch (SQLException e)
            {
                // the database has no schema of that name: its default schema stays
            }
        }
        return con;
    }
}
