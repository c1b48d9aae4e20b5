package psdi.server;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.security.ConnectionKey;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The service (MAXSERVICE MAXVARS) that reads the system variables of MAXVARS. A row with a
 * SITEID or ORGID holds the variable for that site or organization; the row with neither holds
 * it for the whole system.
 */
public class MaxVarService extends AppService implements MaxVarServiceRemote
{
    public MaxVarService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
    }

    /**
     * The value of the variable for the site or organization: the site's row where one is set,
     * else the row of the organization (or of the site's organization), else the system row;
     * null where the variable has no value.
     *
     * @param varName the variable
     * @param orgSiteId a site or organization id; null or empty reads the system value
     */
    public String getString(String varName, String orgSiteId) throws MXException, RemoteException
    {
        // Null becomes the empty string, which matches no site or organization row, so only the
        // system row is left. Ids are compared upper-cased.
        String scope = orgSiteId == null ? "" : orgSiteId.toUpperCase();
        // The order puts a site row first, then an organization row, then the system row, so the
        // first row read is the most specific. E.g. a site row of 0 and a system row of 1 give 0.
        String sql = "select varvalue from maxvars where varname = ?"
            + " and (siteid = ? or (siteid is null and (orgid = ? or orgid = (select orgid from site where siteid = ?)))"
            + " or (siteid is null and orgid is null))"
            + " order by case when siteid is not null then 0 when orgid is not null then 1 else 2 end";
        ConnectionKey key = getMXServer().getDBManager().getSystemConnectionKey();
        Connection con = getDBConnection(key);
        try (PreparedStatement ps = con.prepareStatement(sql))
        {
            // The name is matched upper-cased; varName must not be null.
            ps.setString(1, varName.toUpperCase());
            // The same id fills the site, the organization and the site's organization, so one id
            // serves as either.
            ps.setString(2, scope);
            ps.setString(3, scope);
            ps.setString(4, scope);
            try (ResultSet rs = ps.executeQuery())
            {
                return rs.next() ? rs.getString(1) : null;
            }
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            // Frees the connection on every path, a SQL failure included.
            freeDBConnection(key);
        }
    }

    /**
     * Whether the variable is set to 1 (or Y) for the site or organization.
     */
    public boolean getBoolean(String varName, String orgSiteId) throws MXException, RemoteException
    {
        String value = getString(varName, orgSiteId);
        return value != null && (value.trim().equals("1") || value.trim().equalsIgnoreCase("Y"));
    }
}
