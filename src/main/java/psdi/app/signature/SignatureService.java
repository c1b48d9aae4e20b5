package psdi.app.signature;

import java.rmi.RemoteException;

import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The signature service: the service of users (MAXUSER), security groups (MAXGROUP) and their
 * memberships (GROUPUSER).
 */
public class SignatureService extends AppService implements SignatureServiceRemote
{
    public SignatureService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
    }

    /**
     * The security group that every user belongs to: the system variable EVERYONEGROUP, or null
     * where none is set.
     */
    public String getEveryoneGroup(UserInfo userInfo) throws MXException, RemoteException
    {
        // Null is the default, so callers must handle a system with no such group.
        return getMaxVar().getString("EVERYONEGROUP", null);
    }

    /**
     * When the password of the user of the login id (or user id) expires (MAXUSER.PWEXPIRATION),
     * or null where it does not.
     */
    private java.sql.Timestamp passwordExpiration(String loginId, UserInfo userInfo) throws MXException, RemoteException
    {
        java.sql.Connection con = getDBConnection(userInfo.getConnectionKey());
        // The login id matches ignoring case, but the user id matches only where it is stored in
        // upper case. Where several rows match, the first one read is used.
        try (java.sql.PreparedStatement ps = con.prepareStatement("select pwexpiration from maxuser where upper(loginid) = ? or userid = ?"))
        {
            ps.setString(1, loginId.toUpperCase());
            ps.setString(2, loginId.toUpperCase());
            try (java.sql.ResultSet rs = ps.executeQuery())
            {
                // No matching user and a null PWEXPIRATION both give null, meaning no expiry.
                return rs.next() ? rs.getTimestamp(1) : null;
            }
        }
        catch (java.sql.SQLException e)
        {
            throw new psdi.util.MXSystemException("system", "sql", e);
        }
        finally
        {
            // Freed in finally, so the connection is returned even when the query fails.
            freeDBConnection(userInfo.getConnectionKey());
        }
    }

    /**
     * Whether the user's password has expired: it has an expiry date, and that date has come.
     */
    public boolean hasPasswordExpired(String loginId, UserInfo userInfo) throws MXException, RemoteException
    {
        java.sql.Timestamp expires = passwordExpiration(loginId, userInfo);
        // The server's date is used. A password counts as expired at the very instant of its
        // expiry, since !after means on or before now.
        return expires != null && !expires.after(getMXServer().getDate());
    }

    /**
     * The whole days until the user's password expires (0 on the day itself or after), or -1
     * where it does not expire.
     */
    public int passwordWillExpire(String loginId, UserInfo userInfo) throws MXException, RemoteException
    {
        java.sql.Timestamp expires = passwordExpiration(loginId, userInfo);
        if (expires == null)
            return -1;
        // Example: 36 hours left gives 1 day, and 23 hours gives 0, the same as an already expired
        // password.
        long left = expires.getTime() - getMXServer().getDate().getTime();
        return left <= 0 ? 0 : (int)(left / (24L * 60 * 60 * 1000));
    }

    /**
     * Whether the user is to be warned that the password expires soon: it expires within the
     * days of the system variable PWDEXPWARN (no warning where that is not set) and has not
     * expired yet.
     */
    public boolean showPasswordWarning(String loginId, UserInfo userInfo) throws MXException, RemoteException
    {
        // PWDEXPWARN is read as text. Blank or non-numeric means no warning.
        String warnDays = getMaxVar().getString("PWDEXPWARN", null);
        // An expired password gets no warning, though passwordWillExpire would give 0 for it.
        if (warnDays == null || warnDays.trim().isEmpty() || hasPasswordExpired(loginId, userInfo))
            return false;
        // -1 (no expiry) fails left >= 0, so it gets no warning. Example: with PWDEXPWARN 7, 3
        // days left warns, and so does under a day left (0).
        int left = passwordWillExpire(loginId, userInfo);
        try
        {
            return left >= 0 && left <= Integer.parseInt(warnDays.trim());
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }

    private SignatureCache sigCache;

    /**
     * The cache of the applications' signature options.
     */
    public synchronized SignatureCache getSigCache() throws MXException, RemoteException
    {
        // Built on first use under the lock, so one cache serves every caller.
        if (sigCache == null)
            sigCache = new SignatureCache(this);
        return sigCache;
    }

    /**
     * The saved queries of the application that the user owns or that are public (QUERY).
     */
    public psdi.mbo.MboSetRemote getQueriesForUser(String app, UserInfo userInfo) throws MXException, RemoteException
    {
        // The cast holds only while QUERY is served by QuerySet.
        QuerySetRemote queries = (QuerySetRemote)getMboSet("QUERY", userInfo);
        queries.getQueriesForUser(app);
        return queries;
    }

    /**
     * The queries of the set by clause name, each with CLAUSENAME, CLAUSE, DESCRIPTION, OWNER,
     * APP, ISPUBLIC and DEFAULT (true where it is the user's default query of the application,
     * DEFAULTQUERY), the flags as true or false and values with none left out.
     */
    public java.util.TreeMap<String, java.util.Map<String, String>> getQueryMap(psdi.mbo.MboSetRemote queries) throws MXException, RemoteException
    {
        java.util.TreeMap<String, java.util.Map<String, String>> map = new java.util.TreeMap<String, java.util.Map<String, String>>();
        // A null set gives an empty map, not an error.
        if (queries == null)
            return map;
        UserInfo userInfo = queries.getUserInfo();
        java.util.Set<String> defaults = new java.util.HashSet<String>();
        java.sql.Connection con = getDBConnection(userInfo.getConnectionKey());
        // All the user's default queries are read once, not once per record.
        try (java.sql.PreparedStatement ps = con.prepareStatement("select app, clausename from defaultquery where userid = ?"))
        {
            ps.setString(1, userInfo.getUserName());
            try (java.sql.ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                    defaults.add(rs.getString(1).toUpperCase() + "/" + rs.getString(2));
            }
        }
        catch (java.sql.SQLException e)
        {
            throw new psdi.util.MXSystemException("system", "sql", e);
        }
        finally
        {
            freeDBConnection(userInfo.getConnectionKey());
        }
        psdi.mbo.MboRemote query;
        for (int i = 0; (query = queries.getMbo(i)) != null; i++)
        {
            // Records marked for deletion are left out.
            if (query.toBeDeleted())
                continue;
            // Hashtable refuses null values, which is why null attributes are skipped below.
            java.util.Hashtable<String, String> entry = new java.util.Hashtable<String, String>();
            for (String attribute : new String[] {"CLAUSENAME", "CLAUSE", "DESCRIPTION", "OWNER", "APP"})
            {
                // A null attribute leaves its key out rather than holding an empty value.
                if (!query.isNull(attribute))
                    entry.put(attribute, query.getString(attribute));
            }
            // Without a clause name the record has no key in the map, so it is skipped.
            if (!entry.containsKey("CLAUSENAME"))
                continue;
            // A null ISPUBLIC counts as false.
            entry.put("ISPUBLIC", String.valueOf(!query.isNull("ISPUBLIC") && query.getBoolean("ISPUBLIC")));
            // Built the same way as the keys read from DEFAULTQUERY above, so only the app's case
            // is ignored.
            entry.put("DEFAULT", String.valueOf(defaults.contains(query.getString("APP").toUpperCase() + "/" + entry.get("CLAUSENAME"))));
            // The TreeMap orders entries by clause name. A second record with the same name
            // replaces the first.
            map.put(entry.get("CLAUSENAME"), entry);
        }
        return map;
    }

    /**
     * The where clauses that keep a user administrator to the users of the sites he is
     * authorized for (his groups' SITEAUTH): the users' clause and the subselect of the sites;
     * both null for a user of a group authorized for all sites.
     */
    public String[] getSiteAdminWhere(psdi.mbo.MboSetRemote set, String objectName) throws MXException, RemoteException
    {
        UserInfo userInfo = set.getUserInfo();
        java.sql.Connection con = getDBConnection(userInfo.getConnectionKey());
        // Any one of the user's groups with AUTHALLSITES lifts the site limit.
        try (java.sql.PreparedStatement ps = con.prepareStatement("select count(*) from maxgroup g, groupuser u"
            + " where g.groupname = u.groupname and u.userid = ? and g.authallsites = 1"))
        {
            ps.setString(1, userInfo.getUserName());
            try (java.sql.ResultSet rs = ps.executeQuery())
            {
                if (rs.next() && rs.getInt(1) > 0)
                    return new String[] {null, null};
            }
        }
        catch (java.sql.SQLException e)
        {
            throw new psdi.util.MXSystemException("system", "sql", e);
        }
        finally
        {
            // The connection is freed before the subselect is built, which needs none.
            freeDBConnection(userInfo.getConnectionKey());
        }
        // The sites come from every group the user belongs to.
        psdi.mbo.SqlFormat sites = new psdi.mbo.SqlFormat("select siteid from siteauth where groupname in"
            + " (select groupname from groupuser where userid = :1)");
        sites.setObject(1, "MAXUSER", "USERID", userInfo.getUserName());
        String subselect = sites.format();
        // Users are matched on their default site (DEFSITE) only.
        return new String[] {"defsite in (" + subselect + ")", subselect};
    }
}
