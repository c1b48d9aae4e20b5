package psdi.security;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.Set;

import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSetInfo;
import psdi.util.MXException;
import psdi.util.MXSystemException;

/**
 * A user's profile, read when it is made: the insert site is the user's default site
 * (MAXUSER.DEFSITE), the insert organization the site's organization and the insert item set
 * that organization's item set (ORGANIZATION.ITEMSETID). The user may reach the sites that a
 * security group of the user (GROUPUSER) authorizes: every site where the group has
 * MAXGROUP.AUTHALLSITES, else the sites of its SITEAUTH rows.
 */
public class Profile implements ProfileRemote
{
    private String insertSite;
    private String insertOrg;
    private String insertItemSet;
    private final Set<String> sites = new HashSet<String>();
    private final MboServerInterface server;
    private final UserInfo userInfo;

    public Profile(MboServerInterface server, UserInfo userInfo) throws MXException, RemoteException
    {
        this.server = server;
        this.userInfo = userInfo;
        Connection con = server.getDBConnection(userInfo.getConnectionKey());
        try
        {
            insertSite = readOne(con, "select defsite from maxuser where userid = ?", userInfo.getUserName());
            if (insertSite != null)
                insertOrg = readOne(con, "select orgid from site where siteid = ?", insertSite);
            if (insertOrg != null)
                insertItemSet = readOne(con, "select itemsetid from organization where orgid = ?", insertOrg);
            try (PreparedStatement ps = con.prepareStatement("select s.siteid from site s where exists"
                + " (select 1 from groupuser gu, maxgroup g where gu.groupname = g.groupname and gu.userid = ?"
                + " and (g.authallsites = 1 or exists (select 1 from siteauth sa"
                + " where sa.groupname = g.groupname and sa.siteid = s.siteid)))"))
            {
                ps.setString(1, userInfo.getUserName());
                try (ResultSet rs = ps.executeQuery())
                {
                    while (rs.next())
                        sites.add(rs.getString(1));
                }
            }
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            server.freeDBConnection(userInfo.getConnectionKey());
        }
    }

    private static String readOne(Connection con, String sql, String key) throws SQLException
    {
        try (PreparedStatement ps = con.prepareStatement(sql))
        {
            ps.setString(1, key);
            try (ResultSet rs = ps.executeQuery())
            {
                return rs.next() ? rs.getString(1) : null;
            }
        }
    }

    /**
     * The site that the user's new records go to, or null where the user has no default site.
     */
    public String getInsertSite() throws MXException, RemoteException
    {
        return insertSite;
    }

    /**
     * The item set of the insert site's organization, or null.
     */
    public String getInsertItemSet() throws MXException, RemoteException
    {
        return insertItemSet;
    }

    /**
     * Whether the user may reach the site.
     */
    public boolean getSite(String siteId) throws MXException, RemoteException
    {
        return siteId != null && sites.contains(siteId.toUpperCase());
    }

    /**
     * The object of the application's main table (MAXAPPS.MAINTBNAME), or null where the
     * application has none.
     */
    private MboSetInfo mainObject(String app) throws MXException, RemoteException
    {
        if (app == null)
            return null;
        String table;
        Connection con = server.getDBConnection(userInfo.getConnectionKey());
        try
        {
            table = readOne(con, "select maintbname from maxapps where app = ?", app.toUpperCase());
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            server.freeDBConnection(userInfo.getConnectionKey());
        }
        return table == null ? null : server.getMaximoDD().getMboSetInfo(table);
    }

    /**
     * Whether the application's records belong to no site or organization: its main object
     * has neither SITEID nor ORGID, or the application has no main object.
     */
    public boolean sysLevelApp(String app) throws MXException, RemoteException
    {
        MboSetInfo info = mainObject(app);
        return info == null || (info.getMboValueInfo("SITEID") == null && info.getMboValueInfo("ORGID") == null);
    }

    /**
     * Whether the application's records belong to a site: its main object has SITEID.
     */
    public boolean siteLevelApp(String app) throws MXException, RemoteException
    {
        MboSetInfo info = mainObject(app);
        return info != null && info.getMboValueInfo("SITEID") != null;
    }

    /**
     * Whether a security group of the user is granted the signature option of the application
     * (APPLICATIONAUTH), an option that the application has (SIGOPTION). Where a site or an
     * organization is given, the group must also authorize that site or a site of that
     * organization (MAXGROUP.AUTHALLSITES or SITEAUTH).
     */
    public boolean getAppOptionAuth(String app, String optionName, String siteOrOrgId) throws MXException, RemoteException
    {
        if (app == null || optionName == null)
            return false;
        String sql = "select 1 from applicationauth a, groupuser gu, maxgroup g, sigoption so"
            + " where gu.userid = ? and g.groupname = gu.groupname and a.groupname = g.groupname"
            + " and a.app = ? and a.optionname = ? and so.app = a.app and so.optionname = a.optionname";
        if (siteOrOrgId != null)
            sql += " and (g.authallsites = 1 or exists (select 1 from siteauth sa, site s where sa.groupname = g.groupname"
                + " and s.siteid = sa.siteid and (s.siteid = ? or s.orgid = ?)))";
        Connection con = server.getDBConnection(userInfo.getConnectionKey());
        try (PreparedStatement ps = con.prepareStatement(sql))
        {
            ps.setString(1, userInfo.getUserName());
            ps.setString(2, app.toUpperCase());
            ps.setString(3, optionName.toUpperCase());
            if (siteOrOrgId != null)
            {
                ps.setString(4, siteOrOrgId.toUpperCase());
                ps.setString(5, siteOrOrgId.toUpperCase());
            }
            try (ResultSet rs = ps.executeQuery())
            {
                return rs.next();
            }
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            server.freeDBConnection(userInfo.getConnectionKey());
        }
    }
}
