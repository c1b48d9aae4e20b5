package psdi.security;

import java.rmi.RemoteException;
import java.security.SecureRandom;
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
 * The security service (SECURITY): the users that the server's work runs as, and the tokens that
 * stand for their sessions with a partner server.
 */
public class SecurityService extends AppService implements SecurityServiceRemote
{
    /**
     * One generator serves every token of this service.
     */
    private final SecureRandom random = new SecureRandom();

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
        // Runs on the system connection, not a user's, and frees it in finally also when the
        // lookup fails.
        Connection con = db.getConnection(db.getSystemConnectionKey());
        try (PreparedStatement ps = con.prepareStatement("select u.userid, u.loginid, u.personid,"
            + " (select varvalue from maxvars where varname = 'BASELANGUAGE') from maxuser u where u.userid = ?"))
        {
            // Ids are looked up in upper case; a null id finds no row and so ends in invaliduser.
            ps.setString(1, userId == null ? null : userId.toUpperCase());
            try (ResultSet rs = ps.executeQuery())
            {
                if (!rs.next())
                    throw new MXApplicationException("access", "invaliduser", new Object[] {userId});
                // Where BASELANGUAGE has no value the language is EN.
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

    /**
     * A new random token (32 hex digits) for the user's session with a partner server.
     */
    public String generateSessionToken(UserInfo userInfo, String sessionId) throws MXException, RemoteException
    {
        // 16 random bytes give the 32 hex digits.
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder token = new StringBuilder();
        // Each byte prints as exactly two digits, e.g. -1 as ff and 10 as 0a.
        for (byte b : bytes)
            token.append(String.format("%02x", b & 0xff));
        return token.toString();
    }

    /**
     * The user that the server's own work runs as.
     */
    public UserInfo getSystemUserInfo() throws MXException
    {
        return getMXServer().getSystemUserInfo();
    }
}
