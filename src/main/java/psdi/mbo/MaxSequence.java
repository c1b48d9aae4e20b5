package psdi.mbo;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * Hands out the unique ids of records, from the one sequence that all tables share.
 */
public class MaxSequence
{
    private MaxSequence()
    {
    }

    public static long generateKey(Connection con, String tableName, String columnName) throws MXException
    {
        // The table and column do not choose the sequence. Every call draws from maxseq, so ids
        // are unique across tables, and one table's ids have gaps where other tables drew.
        try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery("select next value for maxseq"))
        {
            rs.next();
            return rs.getLong(1);
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
    }
}
