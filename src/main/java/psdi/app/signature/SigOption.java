package psdi.app.signature;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * A signature option of an application (SIGOPTION): an action of the application that a
 * security group must be granted, with the flags that tell the client how to treat it.
 */
public class SigOption extends Mbo
{
    public SigOption(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * The option's flags by name (SIGOPTFLAG), read as they stand now.
     */
    public Map<String, String> getSigOptFlags() throws MXException, RemoteException
    {
        // Read from SIGOPTFLAG on every call and never cached. An option with no flags gives an
        // empty map.
        Map<String, String> flags = new HashMap<String, String>();
        Connection con = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
        // Rows are keyed by this record's APP and OPTIONNAME. Where a flag name comes twice, the
        // last row read wins.
        try (PreparedStatement ps = con.prepareStatement("select flagname, value from sigoptflag where app = ? and optionname = ?"))
        {
            ps.setString(1, getString("APP"));
            ps.setString(2, getString("OPTIONNAME"));
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                    flags.put(rs.getString(1), rs.getString(2));
            }
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            // Freed in finally, so the connection is returned even when the query fails.
            getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
        }
        return flags;
    }
}
