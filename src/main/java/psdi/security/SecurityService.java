package psdi.security;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.server.AppService;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * The security service (SECURITY): the users that the server's work runs as.
 */
public class SecurityService extends AppService implements SecurityServiceRemote
{
    public SecurityService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
    }

    /**
     * The user of the id (MAXUSER) with the language of the person or else the base language.
     */
    public UserInfo getUserInfo(String userId) throws MXException, RemoteException
    {
        DBManager db = getMXServer().getDBManager();
        Connection con = db.getConnection(db.getSystemConnectionKey());
        try (PreparedStatement ps = con.prepareStatement("select u.userid, u.loginid, u.personid,"
            + " (select varvalue from maxvars where varname = 'BASELANGUAGE') from maxuser u where u.userid = ?"))
        {
            ps.setString(1, userId == null ? null : userId.toUpperCase());
            try (ResultSet rs = ps.executeQuery())
            {
                if (!rs.next())
                    throw new MXApplicationException("access", "invaliduser", new Object[] {userId});
                return new UserInfo(rs.getString(1), rs.getString(2), rs.getString(3), rs.getString(4) == null ? "EN" : rs.getString(4));
            }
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
}
