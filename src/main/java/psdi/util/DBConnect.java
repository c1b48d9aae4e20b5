package psdi.util;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Opens a JDBC connection of its own to a database (this program's or another one), outside
 * the server's connection keys. The caller closes it.
 */
public class DBConnect
{
    private DBConnect()
    {
    }

    /**
     * A connection to the URL as the user; where the database holds a schema of the owner's
     * name, the connection works in it.
     */
    public static Connection getConnection(String url, String user, String password, String schemaOwner) throws SQLException
    {
        // The caller owns this connection and must close it.
        Connection con = DriverManager.getConnection(url, user, password);
        try
        {
            if (schemaOwner != null && schemaOwner.length() > 0)
            {
                // Schema names are matched in any case, and the name is set as the database writes
                // it. When none matches, the default schema stays.
                try (ResultSet rs = con.getMetaData().getSchemas())
                {
                    while (rs.next())
                    {
                        String schema = rs.getString("TABLE_SCHEM");
                        if (schemaOwner.equalsIgnoreCase(schema))
                        {
                            con.setSchema(schema);
                            break;
                        }
                    }
                }
            }
            return con;
        }
        catch (SQLException e)
        {
            // On failure the connection is closed before rethrowing, so it is not left open.
            con.close();
            throw e;
        }
    }
}
