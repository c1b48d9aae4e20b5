package psdi.security;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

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
    /**
     * Read once in the constructor and never refreshed. Each is null where its row or column is
     * missing, and the organization and item set stay null when the step before is null.
     */
    private String insertSite;
    private String insertOrg;
    private String insertItemSet;
    private String defaultStoreroom;
    /**
     * Site ids as the database returns them; getSite upper-cases its argument before the lookup.
     */
    private final Set<String> sites = new HashSet<String>();
    private final MboServerInterface server;
    private final UserInfo userInfo;
    // the saved queries of each application (upper case), as the signature service lists them
    private final Map<String, TreeMap<String, Map<String, String>>> queryMaps = new HashMap<String, TreeMap<String, Map<String, String>>>();

    public Profile(MboServerInterface server, UserInfo userInfo) throws MXException, RemoteException
    {
        this.server = server;
        this.userInfo = userInfo;
        // Every query here runs on the connection of the user's key. Each path frees it in a
        // finally block, also when a query throws.
        Connection con = server.getDBConnection(userInfo.getConnectionKey());
        try
        {
            insertSite = readOne(con, "select defsite from maxuser where userid = ?", userInfo.getUserName());
            defaultStoreroom = readOne(con, "select defstoreroom from maxuser where userid = ?", userInfo.getUserName());
            // No default site leaves the organization, and so the item set, null too.
            if (insertSite != null)
                insertOrg = readOne(con, "select orgid from site where siteid = ?", insertSite);
            if (insertOrg != null)
                insertItemSet = readOne(con, "select itemsetid from organization where orgid = ?", insertOrg);
            // The exists form yields each site once even where several groups authorize it. One
            // group with AUTHALLSITES = 1 gives every site.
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

    /**
     * The user's security groups as an SQL list of quoted names, e.g. ('MAXADMIN','PLANNERS');
     * ('') when the user is in none.
     */
    public String getGroupsString() throws MXException, RemoteException
    {
        // Starts as "(", so a length above 1 means a name is already in; that decides the comma
        // and the closing.
        StringBuilder list = new StringBuilder("(");
        Connection con = server.getDBConnection(userInfo.getConnectionKey());
        try (PreparedStatement ps = con.prepareStatement("select groupname from groupuser where userid = ? order by groupname"))
        {
            ps.setString(1, userInfo.getUserName());
            try (ResultSet rs = ps.executeQuery())
            {
                // Quotes inside a name are doubled, e.g. O'NEIL becomes 'O''NEIL', so the list
                // stays a valid SQL list of literals.
                while (rs.next())
                    list.append(list.length() > 1 ? "," : "").append('\'').append(rs.getString(1).replace("'", "''")).append('\'');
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
        // With no group the list closes as ('') rather than (), which an IN clause cannot take.
        return list.append(list.length() > 1 ? ")" : "'')").toString();
    }

    /**
     * Binds its one parameter and gives the first column of the first row. It returns null both
     * for no row and for a null value.
     */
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
     * The organization of the insert site, or null.
     */
    public String getInsertOrg() throws MXException, RemoteException
    {
        return insertOrg;
    }

    /**
     * The item set of the insert site's organization, or null.
     */
    public String getInsertItemSet() throws MXException, RemoteException
    {
        return insertItemSet;
    }

    /**
     * The user's default storeroom (MAXUSER.DEFSTOREROOM), or null.
     */
    public String getDefaultStoreroom() throws MXException, RemoteException
    {
        return defaultStoreroom;
    }

    /**
     * Whether the user may reach the site.
     */
    public boolean getSite(String siteId) throws MXException, RemoteException
    {
        // A null id is never reachable; otherwise the id matches only in upper case.
        return siteId != null && sites.contains(siteId.toUpperCase());
    }

    /**
     * Whether an administrator has signed the user out: the flag LOGOUT is posted for the user
     * on the server's bulletin board.
     */
    public boolean getLogout() throws MXException, RemoteException
    {
        // Asked on every call, so a posting takes effect without a new profile.
        return psdi.server.MXServer.getBulletinBoard().isPosted("LOGOUT", userInfo);
    }

    /**
     * The applications (in upper case) that a security group of the user is granted the READ
     * option of (APPLICATIONAUTH).
     */
    public HashSet<String> getApps() throws MXException, RemoteException
    {
        HashSet<String> apps = new HashSet<String>();
        Connection con = server.getDBConnection(userInfo.getConnectionKey());
        // Only the READ option counts here. Apps are upper-cased after reading, so the set merges
        // names that differ only in case.
        try (PreparedStatement ps = con.prepareStatement("select distinct a.app from applicationauth a, groupuser gu"
            + " where gu.userid = ? and a.groupname = gu.groupname and a.optionname = 'READ'"))
        {
            ps.setString(1, userInfo.getUserName());
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                    apps.add(rs.getString(1).toUpperCase());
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
        return apps;
    }

    /**
     * The object of the application's main table (MAXAPPS.MAINTBNAME), or null where the
     * application has none.
     */
    private MboSetInfo mainObject(String app) throws MXException, RemoteException
    {
        // A null app gives null, which sysLevelApp counts as system level and siteLevelApp as not
        // site level.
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
        // Also null where MAXAPPS has the app but no MAINTBNAME.
        return table == null ? null : server.getMaximoDD().getMboSetInfo(table);
    }

    /**
     * Whether the application's records belong to no site or organization: its main object
     * has neither SITEID nor ORGID, or the application has no main object.
     */
    public boolean sysLevelApp(String app) throws MXException, RemoteException
    {
        MboSetInfo info = mainObject(app);
        // An app whose object has ORGID but no SITEID is false here and in siteLevelApp.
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
        // The join with SIGOPTION makes a grant count only for an option the application defines.
        String sql = "select 1 from applicationauth a, groupuser gu, maxgroup g, sigoption so"
            + " where gu.userid = ? and g.groupname = gu.groupname and a.groupname = g.groupname"
            + " and a.app = ? and a.optionname = ? and so.app = a.app and so.optionname = a.optionname";
        // Parameters 4 and 5 exist only with this clause. The one value is bound to both, so it
        // matches either a site id or an organization id. Without the clause any granting group
        // suffices, whatever its sites.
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

    /**
     * The rows that the query reads, each by column name in upper case, with only its values
     * that are not null, as text.
     */
    private List<Hashtable<String, String>> rows(String sql, Object... params) throws MXException, RemoteException
    {
        // Parameters are bound by position with setObject, in the order given.
        List<Hashtable<String, String>> rows = new ArrayList<Hashtable<String, String>>();
        Connection con = server.getDBConnection(userInfo.getConnectionKey());
        try (PreparedStatement ps = con.prepareStatement(sql))
        {
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            try (ResultSet rs = ps.executeQuery())
            {
                int columns = rs.getMetaData().getColumnCount();
                while (rs.next())
                {
                    Hashtable<String, String> row = new Hashtable<String, String>();
                    for (int c = 1; c <= columns; c++)
                    {
                        Object value = rs.getObject(c);
                        // A Hashtable takes no null value, so null columns are left out and
                        // callers test containsKey. A row of only nulls is still added, empty.
                        if (value != null)
                            row.put(rs.getMetaData().getColumnLabel(c).toUpperCase(), value.toString());
                    }
                    rows.add(row);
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
        return rows;
    }

    /**
     * The application's row (MAXAPPS: APP, DESCRIPTION, MAINTBNAME, ORIGINALAPP, IMAGE ...) by
     * column name, the columns with no value left out; empty where the application is unknown.
     */
    public Map<String, String> getAppInfo(String app, UserInfo userInfo) throws MXException, RemoteException
    {
        // String.valueOf turns a null app into a lookup of NULL instead of failing; only the first
        // row is used.
        List<Hashtable<String, String>> found = rows("select * from maxapps where app = ?", String.valueOf(app).toUpperCase());
        return found.isEmpty() ? new Hashtable<String, String>() : found.get(0);
    }

    /**
     * The signature options (in upper case) of the application that a security group of the
     * user is granted (APPLICATIONAUTH).
     */
    public HashSet<String> getAppOptions(String app) throws MXException, RemoteException
    {
        HashSet<String> options = new HashSet<String>();
        if (app == null)
            return options;
        // Options of all the user's groups are merged; unlike getAppOptionAuth, this is not
        // checked against SIGOPTION.
        for (Hashtable<String, String> row : rows("select distinct a.optionname from applicationauth a, groupuser gu"
            + " where gu.userid = ? and a.groupname = gu.groupname and a.app = ?", userInfo.getUserName(), app.toUpperCase()))
            options.add(row.get("OPTIONNAME").toUpperCase());
        return options;
    }

    /**
     * Whether the user may open the application: a group of the user is granted its READ option.
     */
    public boolean getAppAuth(String app) throws MXException, RemoteException
    {
        // READ matches because getAppOptions upper-cases every option.
        return getAppOptions(app).contains("READ");
    }

    /**
     * The entries of one menu (MAXMENU rows of the menu type and module or application, in
     * position and subposition order), each by KEY, TEXT, ELEMENTTYPE (OPTION, SEP, HEADER,
     * MODULE, APP), POSITION, SUBPOSITION, TABDISPLAY, IMAGE, MODULEAPP, URL, ACCESSKEY where it
     * has them; a separator has an empty TEXT. An option of the application that is a signature
     * option is left out where the user is not granted it; an option's TEXT falls back to the
     * signature option's description.
     */
    private TreeMap<Integer, Hashtable<String, String>> menu(String menuType, String moduleApp) throws MXException, RemoteException
    {
        TreeMap<Integer, Hashtable<String, String>> menu = new TreeMap<Integer, Hashtable<String, String>>();
        String app = moduleApp.toUpperCase();
        Set<String> granted = getAppOptions(app);
        Map<String, String> sigOptions = new HashMap<String, String>();
        // An option with no description is shown by its own name.
        for (Hashtable<String, String> row : rows("select optionname, description from sigoption where app = ?", app))
            sigOptions.put(row.get("OPTIONNAME").toUpperCase(), row.containsKey("DESCRIPTION") ? row.get("DESCRIPTION") : row.get("OPTIONNAME"));
        int n = 0;
        for (Hashtable<String, String> row : rows("select keyvalue as \"KEY\", headerdescription as text, elementtype, position, subposition,"
            + " tabdisplay, image, moduleapp, url, accesskey from maxmenu where menutype = ? and moduleapp = ? and visible = 1"
            + " order by position, subposition", menuType, app))
        {
            // A row with no ELEMENTTYPE counts as an OPTION here, while getModules counts it as an
            // APP.
            String type = row.containsKey("ELEMENTTYPE") ? row.get("ELEMENTTYPE").toUpperCase() : "OPTION";
            String key = row.containsKey("KEY") ? row.get("KEY").toUpperCase() : null;
            // Only options listed in SIGOPTION are filtered; other options are always shown.
            if (type.equals("OPTION") && key != null && sigOptions.containsKey(key))
            {
                if (!granted.contains(key))
                    continue;
                if (!row.containsKey("TEXT"))
                    row.put("TEXT", sigOptions.get(key));
            }
            // A separator's TEXT is emptied even where the row has a header description.
            if (type.equals("SEP"))
                row.put("TEXT", "");
            // A row with no key gets one from type and place, e.g. SEP3_0 for a separator at
            // position 3, subposition 0.
            if (!row.containsKey("KEY"))
                row.put("KEY", type + row.get("POSITION") + "_" + row.get("SUBPOSITION"));
            if (!row.containsKey("TEXT"))
                row.put("TEXT", row.get("KEY"));
            // Keys run 0, 1, 2 ... in query order with no gap for left-out rows, so the TreeMap
            // keeps the position order.
            menu.put(n++, row);
        }
        return menu;
    }

    /**
     * The application's action menu (MAXMENU type APPMENU).
     */
    public Map<Integer, Map<String, String>> getAppMenu(String app, UserInfo userInfo) throws MXException, RemoteException
    {
        // The copy only widens the value type; the entries are the same objects.
        return new TreeMap<Integer, Map<String, String>>(menu("APPMENU", app));
    }

    /**
     * The application's search menu (MAXMENU type SEARCHMENU), keyed by its order (Integer).
     */
    @SuppressWarnings("rawtypes")
    public Map getAppSearch(String app, UserInfo userInfo) throws MXException, RemoteException
    {
        return menu("SEARCHMENU", app);
    }

    /**
     * The application's toolbar buttons (MAXMENU type APPTOOL).
     */
    public Map<Integer, Map<String, String>> getAppTools(String app, UserInfo userInfo) throws MXException, RemoteException
    {
        return new TreeMap<Integer, Map<String, String>>(menu("APPTOOL", app));
    }

    /**
     * The user's own menu (MAXMENU type PROFILE of the module SYSTEM): profile, password, ...
     */
    public Map<Integer, Map<String, String>> getSystemOptionMap(UserInfo userInfo) throws MXException, RemoteException
    {
        return new TreeMap<Integer, Map<String, String>>(menu("PROFILE", "SYSTEM"));
    }

    /**
     * The go-to menu: each module (MAXMODULES, ELEMENTTYPE MODULE) followed by its headers and
     * the applications of it that the user may open (MAXMENU type MODULE, APP entries with
     * their MAXAPPS description as TEXT); a module with no such application is left out.
     */
    public Map<Integer, Hashtable<String, String>> getModules(UserInfo userInfo) throws MXException, RemoteException
    {
        TreeMap<Integer, Hashtable<String, String>> modules = new TreeMap<Integer, Hashtable<String, String>>();
        Set<String> apps = getApps();
        int n = 0;
        // One MAXMENU query runs per module, in position and then module name order.
        for (Hashtable<String, String> module : rows("select module, description, position from maxmodules order by position, module"))
        {
            List<Hashtable<String, String>> entries = new ArrayList<Hashtable<String, String>>();
            boolean any = false;
            for (Hashtable<String, String> row : rows("select m.keyvalue as \"KEY\", coalesce(m.headerdescription, a.description) as text,"
                + " m.elementtype, m.position, m.subposition, m.image, m.moduleapp from maxmenu m left join maxapps a on a.app = m.keyvalue"
                + " where m.menutype = 'MODULE' and m.moduleapp = ? and m.visible = 1 order by m.position, m.subposition", module.get("MODULE")))
            {
                String type = row.containsKey("ELEMENTTYPE") ? row.get("ELEMENTTYPE").toUpperCase() : "APP";
                // An APP entry without a key, or for an app the user cannot open, is dropped.
                if (type.equals("APP") && (!row.containsKey("KEY") || !apps.contains(row.get("KEY").toUpperCase())))
                    continue;
                // Headers alone do not keep a module; only an APP entry does.
                any |= type.equals("APP");
                if (!row.containsKey("KEY"))
                    row.put("KEY", type + row.get("POSITION") + "_" + row.get("SUBPOSITION"));
                if (!row.containsKey("TEXT"))
                    row.put("TEXT", row.get("KEY"));
                entries.add(row);
            }
            if (!any)
                continue;
            // The module's own entry comes before its entries, at POSITION 0 where MAXMODULES has
            // none.
            Hashtable<String, String> head = new Hashtable<String, String>();
            head.put("KEY", module.get("MODULE"));
            head.put("MODULEAPP", module.get("MODULE"));
            head.put("TEXT", module.containsKey("DESCRIPTION") ? module.get("DESCRIPTION") : module.get("MODULE"));
            head.put("ELEMENTTYPE", "MODULE");
            head.put("POSITION", module.containsKey("POSITION") ? module.get("POSITION") : "0");
            head.put("SUBPOSITION", "0");
            modules.put(n++, head);
            for (Hashtable<String, String> entry : entries)
                modules.put(n++, entry);
        }
        return modules;
    }

    /**
     * For each application and signature option that a group of the user is granted, how the
     * grant depends on conditions (APPLICATIONAUTH.CONDITIONNUM): where a group grants it with
     * no condition, only the entry &ALL& holding NONE; else, by group, the conditions under
     * which that group grants it (the group that every user is in standing as &ALL&).
     */
    public HashMap<String, HashMap<String, HashMap<String, HashSet<String>>>> getAppsStructure() throws MXException, RemoteException
    {
        // Only the system-wide value counts. With none, everyoneGroup is null, equalsIgnoreCase
        // never matches, and no group becomes &ALL&.
        List<Hashtable<String, String>> everyone = rows("select varvalue from maxvars where varname = 'EVERYONEGROUP'"
            + " and siteid is null and orgid is null");
        String everyoneGroup = everyone.isEmpty() ? null : everyone.get(0).get("VARVALUE");
        HashMap<String, HashMap<String, HashMap<String, HashSet<String>>>> apps = new HashMap<String, HashMap<String, HashMap<String, HashSet<String>>>>();
        for (Hashtable<String, String> row : rows("select a.app, a.optionname, a.groupname, a.conditionnum from applicationauth a"
            + " where a.groupname in (select groupname from groupuser where userid = ?)", userInfo.getUserName()))
        {
            HashMap<String, HashSet<String>> option = apps.computeIfAbsent(row.get("APP").toUpperCase(),
                k -> new HashMap<String, HashMap<String, HashSet<String>>>()).computeIfAbsent(row.get("OPTIONNAME").toUpperCase(),
                k -> new HashMap<String, HashSet<String>>());
            // Once a grant without a condition is seen, later rows of the option change nothing.
            HashSet<String> all = option.get("&ALL&");
            if (all != null && all.contains("NONE"))
                continue;
            String condition = row.get("CONDITIONNUM");
            if (condition == null)
            {
                // Conditions gathered from earlier rows are dropped, so the result does not depend
                // on row order. E.g. group A with conditions 10 and 20 gives {A=[10, 20]}; one
                // more row with no condition turns it into {&ALL&=[NONE]}.
                option.clear();
                option.put("&ALL&", new HashSet<String>(java.util.Collections.singleton("NONE")));
                continue;
            }
            // Conditions of the everyone group merge under &ALL&; other groups are keyed in upper
            // case.
            String group = row.get("GROUPNAME").equalsIgnoreCase(everyoneGroup) ? "&ALL&" : row.get("GROUPNAME").toUpperCase();
            option.computeIfAbsent(group, k -> new HashSet<String>()).add(condition);
        }
        return apps;
    }

    /**
     * The user's saved queries of the application and the public ones (the signature service's
     * getQueriesForUser and getQueryMap), by clause name; kept until setQueryMap replaces them.
     */
    public synchronized Map<String, Map<String, String>> getQueryMap(String app, UserInfo userInfo) throws MXException, RemoteException
    {
        // A null app is kept under NULL.
        String key = String.valueOf(app).toUpperCase();
        TreeMap<String, Map<String, String>> queries = queryMaps.get(key);
        // Synchronized with setQueryMap, so the check and the put happen as one. The service is
        // asked once per app for the life of this profile.
        if (queries == null)
        {
            psdi.app.signature.SignatureServiceRemote signature = (psdi.app.signature.SignatureServiceRemote)psdi.server.MXServer
                .getMXServer().lookup("SIGNATURE");
            queries = signature.getQueryMap(signature.getQueriesForUser(key, this.userInfo));
            queryMaps.put(key, queries);
        }
        // The kept map itself is returned, so changes to it alter what later calls see.
        return queries;
    }

    /**
     * Replaces the saved queries kept of the application.
     */
    public synchronized void setQueryMap(String app, TreeMap<String, Map<String, String>> queries, UserInfo userInfo) throws MXException, RemoteException
    {
        // The map is kept as given; a null one makes the next getQueryMap ask the signature
        // service again.
        queryMaps.put(String.valueOf(app).toUpperCase(), queries);
    }
}
