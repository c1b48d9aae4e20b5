package psdi.app.system;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The system service (SYSTEM): the key maps of the lookups (MAXLOOKUPMAP) that fill a field of
 * an object from the record picked in its lookup.
 */
public class SystemService extends AppService implements SystemServiceRemote
{
    public SystemService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
    }

    /**
     * The pairs {attribute of the object, key of the looked-up record} that the lookup of the
     * object's attribute fills, in their order; null where no lookup is mapped for the attribute.
     */
    public Object[] getLookupKeyMap(String objectName, String attributeName, UserInfo userInfo) throws MXException, RemoteException
    {
        // The connection is taken from the user's key and is always freed in finally, including on
        // an SQL error.
        Connection con = getDBConnection(userInfo.getConnectionKey());
        try (PreparedStatement ps = con.prepareStatement("select targetattr, sourcekey from maxlookupmap"
            + " where target = ? and lookupattr = ? order by seqnum"))
        {
            // Object and attribute names are upper-cased before the match, so callers may pass
            // them in any case.
            ps.setString(1, objectName.toUpperCase());
            ps.setString(2, attributeName.toUpperCase());
            List<Object[]> pairs = new ArrayList<Object[]>();
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                    pairs.add(new Object[] {rs.getString(1), rs.getString(2)});
            }
            // An empty result gives null rather than an empty array, and callers must test for
            // null. Each element is an Object[2] of {targetattr, sourcekey}, ordered by SEQNUM.
            return pairs.isEmpty() ? null : pairs.toArray();
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            freeDBConnection(userInfo.getConnectionKey());
        }
    }
}
