package psdi.mbo;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.server.PerformanceStats;
import psdi.txn.MXTransaction;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.MaxType;

/**
 * A set of records of one business object, read from its table with the set's where clause,
 * query by example and order, and saved in one transaction with the sets related to its
 * records. An application's set class makes its records in getMboInstance.
 */
public abstract class MboSet implements MboSetRemote, MboConstants
{
    /** The performance monitor's tallies of the work this thread is doing, when it watches it. */
    public static final ThreadLocal<PerformanceStats> perfStats = new ThreadLocal<PerformanceStats>();

    private final MboServerInterface server;
    private MboSetInfo info;
    private UserInfo userInfo;
    private Mbo owner;
    private String relationName;
    private String app;
    private String where = "";
    private String relationship = "";
    private String orderBy;
    private final Map<String, String> qbe = new LinkedHashMap<String, String>();
    private boolean qbeExactMatch = false;
    private boolean qbeCaseSensitive = false;
    private final List<Mbo> mbos = new ArrayList<Mbo>();
    private final List<Mbo> removed = new ArrayList<Mbo>();
    private final List<MXApplicationException> warnings = new ArrayList<MXApplicationException>();
    private final Vector<MboRemote> selection = new Vector<MboRemote>();
    private boolean loaded = false;
    private String userWhere = "";
    // the where clause of the application that the set works for
    private String appWhere = "";
    private boolean logLargeFetchResultDisabled = false;
    private boolean tableDomainLookup = false;
    private int currentIndex = -1;
    private boolean readOnly = false;
    // the organization that new records of an organization-level object take
    private String insertOrg = null;

    // the electronic signature given for the set's last change
    private String eSigTransactionId = null;

    public MboSet(MboServerInterface ms) throws RemoteException
    {
        server = ms;
    }

    protected abstract Mbo getMboInstance(MboSet ms) throws MXException, RemoteException;

    /**
     * Joins the set to its object and user; MXServer.getMboSet calls it once the set class is
     * made.
     */
    public final void setup(MboSetInfo info, UserInfo userInfo) throws MXException, RemoteException
    {
        this.info = info;
        this.userInfo = userInfo;
        init();
    }

    /**
     * Runs once the set is joined to its object: the place for a set class to set its flags.
     */
    public void init() throws MXException, RemoteException
    {
    }

    void setOwner(Mbo owner, String relationName)
    {
        this.owner = owner;
        this.relationName = relationName;
    }

    Date getServerDate() throws MXException, RemoteException
    {
        return MXServer.getMXServer().getDate();
    }

    public MboServerInterface getMboServer()
    {
        return server;
    }

    public MboSetInfo getMboSetInfo()
    {
        return info;
    }

    public Translate getTranslator()
    {
        return server.getMaximoDD().getTranslator();
    }

    public String getName()
    {
        return info.getObjectName();
    }

    public UserInfo getUserInfo()
    {
        return userInfo;
    }

    public ProfileRemote getProfile() throws MXException, RemoteException
    {
        return server.getProfile(userInfo);
    }

    public MboRemote getOwner()
    {
        return owner;
    }

    public void setOwner(MboRemote owner)
    {
        this.owner = (Mbo)owner;
    }

    public String getRelationName()
    {
        return relationName;
    }

    /**
     * The application the set works for: its own, or else that of its owner's set.
     */
    public String getParentApp() throws MXException, RemoteException
    {
        // Climbs the owners until a set with its own application is found. The result is null when
        // none has one.
        if (app == null && owner != null)
            return owner.getThisMboSet().getParentApp();
        return app;
    }

    public String getApp()
    {
        return app;
    }

    public void setApp(String app) throws RemoteException
    {
        this.app = app;
    }

    /**
     * New records take this organization where they have none.
     */
    public void setInsertOrg(String orgId)
    {
        insertOrg = orgId;
    }

    public void setWhere(String where)
    {
        // Only a leading "where " followed by a space is removed, in any case. For example, "
        // WHERE a = 1" becomes "a = 1".
        this.where = where == null ? "" : where;
        // a clause may be given with its keyword: "where a = 1" is "a = 1"
        if (this.where.trim().regionMatches(true, 0, "where ", 0, 6))
            this.where = this.where.trim().substring(6);
    }

    public String getWhere()
    {
        return where;
    }

    /**
     * The where clause of the relationship that the set stands for; the where clause of
     * setWhere narrows it further.
     */
    public void setRelationship(String relationship)
    {
        this.relationship = relationship == null ? "" : relationship;
    }

    public String getRelationship()
    {
        return relationship;
    }

    public void setOrderBy(String orderBy)
    {
        this.orderBy = orderBy;
    }

    /**
     * Query by example: an attribute's value as a user entered it. A value starting with =
     * must match exactly, as must every value with setQbeExactMatch(true); any other text
     * matches where the column holds it. Takes effect on the next reset.
     */
    public void setQbe(String attributeName, String value) throws MXException
    {
        // A "relationship.attribute" name is accepted. An unknown attribute or relationship throws
        // here rather than on the later read.
        if (qbeAttribute(attributeName) == null)
            throw new MXSystemException("system", "noattribute", new Object[] {getName(), attributeName});
        // Names are kept in upper case, so "description" and "DESCRIPTION" share one entry. A null
        // or empty value drops the entry.
        if (value == null || value.isEmpty())
            qbe.remove(attributeName.toUpperCase());
        else
            qbe.put(attributeName.toUpperCase(), value);
    }

    public String getQbe(String attributeName)
    {
        String value = qbe.get(attributeName.toUpperCase());
        return value == null ? "" : value;
    }

    public boolean hasQbe()
    {
        return !qbe.isEmpty();
    }

    public void resetQbe()
    {
        qbe.clear();
    }

    public void setQbeExactMatch(boolean exact)
    {
        qbeExactMatch = exact;
    }

    /**
     * Whether a value that need not match whole must match in its case, from the next reset on.
     */
    public void setQbeCaseSensitive(boolean caseSensitive)
    {
        qbeCaseSensitive = caseSensitive;
    }

    public void setFlag(long flag, boolean state)
    {
        if (flag == READONLY)
            readOnly = state;
    }

    public boolean isFlagSet(long flag)
    {
        return flag == READONLY && readOnly;
    }

    /**
     * Reads the set's records from its table, once.
     */
    private void load() throws MXException, RemoteException
    {
        if (loaded)
            return;
        // The set is marked as read before the read starts. A call that reaches load while rows
        // are being read therefore returns at once instead of reading again.
        loaded = true;
        // An object with no table starts empty and holds only the records added to it.
        if (!info.isPersistent())
            return;
        List<String> columns = new ArrayList<String>();
        for (MboValueInfo vi : java.util.Collections.list(info.getMboValuesInfo()))
        {
            if (vi.isPersistent())
                columns.add(vi.getName());
        }
        StringBuilder sql = new StringBuilder("select * from ").append(info.getEntityName());
        List<Object> params = new ArrayList<Object>();
        List<String> conditions = new ArrayList<String>();
        // Clauses join with " and " in this order: relationship, query values, user, application,
        // own. For example, relationship "siteid = 'A'" and where "status = 'X'" give "where
        // (siteid = 'A') and (status = 'X')".
        if (!relationship.trim().isEmpty())
            conditions.add("(" + relationship + ")");
        // a query value of an attribute not stored in the table is kept, but narrows no read
        for (Map.Entry<String, String> e : qbe.entrySet())
        {
            if (qbeAttribute(e.getKey()).isPersistent())
                conditions.add(qbeCondition(e.getKey(), e.getValue(), params));
        }
        if (!userWhere.trim().isEmpty())
            conditions.add("(" + userWhere + ")");
        if (!appWhere.trim().isEmpty())
            conditions.add("(" + appWhere + ")");
        // The set's own where clause comes last and, standing alone, as it is written, so that
        // it may go on with a union of further rows.
        if (!where.trim().isEmpty())
            conditions.add(conditions.isEmpty() ? where : "(" + where + ")");
        if (!conditions.isEmpty())
            sql.append(" where ").append(String.join(" and ", conditions));
        if (orderBy != null && !orderBy.trim().isEmpty())
            sql.append(" order by ").append(orderBy);
        Connection con = server.getDBConnection(userInfo.getConnectionKey());
        long start = System.currentTimeMillis();
        try (PreparedStatement ps = con.prepareStatement(sql.toString()))
        {
            for (int i = 0; i < params.size(); i++)
                ps.setObject(i + 1, params.get(i) instanceof Date ? new Timestamp(((Date)params.get(i)).getTime()) : params.get(i));
            try (ResultSet rs = ps.executeQuery())
            {
                while (rs.next())
                {
                    Map<String, Object> row = new HashMap<String, Object>();
                    for (String column : columns)
                        row.put(column, rs.getObject(column));
                    // The record joins the list before its init, so the init finds it in the set.
                    Mbo mbo = getMboInstance(this);
                    mbo.load(row);
                    mbos.add(mbo);
                    mbo.initValues();
                    // What the field classes set as the record is read is how it stands, not a change.
                    mbo.committed();
                }
            }
            // The first record becomes current only if no position was taken before the read.
            if (!mbos.isEmpty() && currentIndex < 0)
                currentIndex = 0;
            PerformanceStats stats = perfStats.get();
            if (stats != null)
                stats.addSql(System.currentTimeMillis() - start, mbos.size());
            logLargeFetch();
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", new Object[] {sql.toString()}, e);
        }
        finally
        {
            // Runs on every path, with the same key that was used to take the connection.
            server.freeDBConnection(userInfo.getConnectionKey());
        }
    }

    /**
     * The attribute that a query by example names: one of the set's object, or, as
     * relationship.attribute, one of the object that the relationship reaches.
     */
    private MboValueInfo qbeAttribute(String name)
    {
        int dot = name.indexOf('.');
        if (dot < 0)
            return info.getMboValueInfo(name);
        MboSetInfo.RelationInfo rel = info.getRelationInfo(name.substring(0, dot));
        MboSetInfo child = rel == null ? null : server.getMaximoDD().getMboSetInfo(rel.getDest());
        return child == null ? null : child.getMboValueInfo(name.substring(dot + 1));
    }

    /**
     * A related attribute matches where a row of the relationship, its binds taken from the
     * set's own row, holds the value.
     */
    private String qbeCondition(String name, String value, List<Object> params)
    {
        int dot = name.indexOf('.');
        if (dot < 0)
            return qbeCondition(info.getMboValueInfo(name), value, params);
        MboSetInfo.RelationInfo rel = info.getRelationInfo(name.substring(0, dot));
        MboSetInfo child = server.getMaximoDD().getMboSetInfo(rel.getDest());
        // Yes/no binds become 1 and 0 first, or the general rule would turn them into columns.
        // Every other :name then points at the outer row. For example, on table ASSET, "assetnum =
        // :assetnum and active = :yes" becomes "assetnum = ASSET.assetnum and active = 1".
        String where = rel.getSqlExpr().replaceAll(":(?i)yes\\b", "1").replaceAll(":(?i)no\\b", "0")
            .replaceAll(":([A-Za-z]\\w*)", info.getEntityName() + ".$1");
        return "exists (select 1 from " + child.getEntityName() + " qbechild where (" + where + ") and "
            + qbeCondition(child.getMboValueInfo(name.substring(dot + 1)), value, params) + ")";
    }

    /**
     * Rules are tried in this order: ~NULL~, a list, !=, and then a plain value. Each part of a
     * list goes back through this method, so "=a,b" makes a exact and b a partial match. A value
     * cannot search for a comma itself.
     */
    private String qbeCondition(MboValueInfo vi, String value, List<Object> params)
    {
        // "~NULL~" picks the records with no value
        if (value.equalsIgnoreCase("~NULL~"))
            return vi.getName() + " is null";
        // "a,b" picks the records that match any of the values
        if (value.indexOf(',') >= 0)
        {
            List<String> any = new ArrayList<String>();
            for (String part : value.split(","))
            {
                if (!part.trim().isEmpty())
                    any.add(qbeCondition(vi, part.trim(), params));
            }
            // A value made only of commas, such as ",", yields "1=1" and narrows nothing.
            return any.isEmpty() ? "1=1" : "(" + String.join(" or ", any) + ")";
        }
        // "!=value" picks the records whose value is another one, or none
        if (value.startsWith("!="))
        {
            String v = value.substring(2);
            // A non-text value is converted to its type, so a value that does not convert fails
            // here, as the query is built.
            params.add(vi.getTypeAsInt() != MaxType.ALN ? new MaxType(vi.getTypeAsInt(), v).asObject() : v);
            return "(" + vi.getName() + " is null or " + vi.getName() + " <> ?)";
        }
        boolean exact = qbeExactMatch || value.startsWith("=");
        String v = value.startsWith("=") ? value.substring(1) : value;
        // Any non-text attribute is matched by equality, so a leading = changes nothing for it.
        if (vi.getTypeAsInt() != MaxType.ALN)
        {
            Object typed = new MaxType(vi.getTypeAsInt(), v).asObject();
            // a yes/no value is stored as 1 or 0
            params.add(typed instanceof Boolean ? Integer.valueOf((Boolean) typed ? 1 : 0) : typed);
            return vi.getName() + " = ?";
        }
        if (exact)
        {
            // an upper-case attribute holds its values in upper case
            params.add(vi.getMaxType().equals("UPPER") ? v.toUpperCase() : v);
            return vi.getName() + " = ?";
        }
        if (qbeCaseSensitive)
        {
            params.add("%" + v + "%");
            return vi.getName() + " like ?";
        }
        // For example, "pump" on DESCRIPTION gives "upper(DESCRIPTION) like ?" with the bind
        // "%PUMP%".
        params.add("%" + v.toUpperCase() + "%");
        return "upper(" + vi.getName() + ") like ?";
    }

    /**
     * Warns in the SQL log where the set read more rows than the server property
     * mxe.db.fetchResultLogLimit allows, unless such warnings are turned off for the set.
     */
    private void logLargeFetch()
    {
        if (logLargeFetchResultDisabled)
            return;
        try
        {
            String limit = MXServer.getMXServer().getProperty("mxe.db.fetchResultLogLimit");
            // For example, a limit of "5000" warns at 5001 rows. A missing limit or one that is
            // not a number turns the check off.
            if (limit != null && mbos.size() > Integer.parseInt(limit.trim()) && psdi.util.logging.FixedLoggers.SQLLOGGER.isWarnEnabled())
                psdi.util.logging.FixedLoggers.SQLLOGGER.warn("The set " + getName() + " read " + mbos.size() + " rows, more than " + limit.trim());
        }
        catch (RemoteException | NumberFormatException e)
        {
            // no server or no usable limit: nothing to check against
        }
    }

    /**
     * Whether the set is of the object, or of another object stored in the same table.
     */
    public boolean isBasedOn(String objectName) throws RemoteException
    {
        if (objectName == null)
            return false;
        if (getName().equalsIgnoreCase(objectName))
            return true;
        MboSetInfo other = server.getMaximoDD().getMboSetInfo(objectName);
        // True as well for another object that is stored in the same table.
        return other != null && other.getEntityName() != null && other.getEntityName().equalsIgnoreCase(info.getEntityName());
    }

    /**
     * Whether the set holds no record: none read for its where clause and none added.
     */
    public boolean notExist() throws MXException, RemoteException
    {
        return isEmpty();
    }

    /**
     * Marks the set as the list that a value is picked from (a table domain's lookup): values
     * set on its records serve the choice only, and the set is never saved.
     */
    public void setTableDomainLookup(boolean tableDomainLookup)
    {
        this.tableDomainLookup = tableDomainLookup;
    }

    /**
     * Turns the warning of a set that reads many rows off (true) or on.
     */
    public void setLogLargFetchResultDisabled(boolean disabled)
    {
        logLargeFetchResultDisabled = disabled;
    }

    /**
     * The user's own where clause, which narrows the set as its other clauses do; it takes
     * effect when the set is next read.
     */
    /**
     * The application's where clause, which limits the records with the others.
     */
    public void setAppWhere(String appWhere)
    {
        this.appWhere = appWhere == null ? "" : appWhere;
    }

    public void setUserWhere(String userWhere)
    {
        this.userWhere = userWhere == null ? "" : userWhere;
    }

    /**
     * The whole where clause that the set is read with (relationship, query by example, the
     * user's and the set's own where clauses), the query values written into it as literals.
     */
    public String getCompleteWhere() throws MXException, RemoteException
    {
        List<String> conditions = new ArrayList<String>();
        if (!relationship.trim().isEmpty())
            conditions.add("(" + relationship + ")");
        conditions.addAll(qbeLiterals());
        if (!userWhere.trim().isEmpty())
            conditions.add("(" + userWhere + ")");
        if (!appWhere.trim().isEmpty())
            conditions.add("(" + appWhere + ")");
        if (!where.trim().isEmpty())
            conditions.add("(" + where + ")");
        return String.join(" and ", conditions);
    }

    /**
     * The user's part of the where clause: the query by example and the user's and the set's own
     * where clauses, the query values written into it as literals.
     */
    public String getUserAndQbeWhere() throws MXException, RemoteException
    {
        List<String> conditions = qbeLiterals();
        if (!userWhere.trim().isEmpty())
            conditions.add("(" + userWhere + ")");
        if (!where.trim().isEmpty())
            conditions.add("(" + where + ")");
        return String.join(" and ", conditions);
    }

    /**
     * Builds the same conditions as load, but with each ? replaced by its value. For example,
     * "upper(DESCRIPTION) like ?" with "%PUMP%" becomes "upper(DESCRIPTION) like '%PUMP%'". Text
     * has its quotes doubled, so O'Brien is written 'O''Brien'.
     */
    private List<String> qbeLiterals() throws MXException, RemoteException
    {
        List<String> conditions = new ArrayList<String>();
        for (Map.Entry<String, String> e : qbe.entrySet())
        {
            if (!qbeAttribute(e.getKey()).isPersistent())
                continue;
            List<Object> params = new ArrayList<Object>();
            String condition = qbeCondition(e.getKey(), e.getValue(), params);
            StringBuilder literal = new StringBuilder();
            int p = 0;
            for (int i = 0; i < condition.length(); i++)
            {
                char c = condition.charAt(i);
                // A ? beyond the collected values is kept as it stands instead of running off the
                // list.
                if (c != '?' || p >= params.size())
                {
                    literal.append(c);
                    continue;
                }
                Object param = params.get(p++);
                if (param instanceof Number || param instanceof Boolean)
                    literal.append(param instanceof Boolean ? (((Boolean)param) ? "1" : "0") : param.toString());
                else if (param instanceof Date)
                    literal.append("timestamp '").append(new Timestamp(((Date)param).getTime())).append("'");
                else
                    literal.append("'").append(String.valueOf(param).replace("'", "''")).append("'");
            }
            conditions.add(literal.toString());
        }
        return conditions;
    }

    /**
     * The message of the group and key (MAXMESSAGES) in the user's language, or null where
     * none is kept.
     */
    public MaxMessage getMaxMessage(String group, String key) throws MXException, RemoteException
    {
        if (group == null || key == null)
            return null;
        Connection con = server.getDBConnection(userInfo.getConnectionKey());
        try (PreparedStatement ps = con.prepareStatement("select msgid, value, displaymethod, options from maxmessages"
            + " where msggroup = ? and msgkey = ?"))
        {
            ps.setString(1, group);
            ps.setString(2, key);
            try (ResultSet rs = ps.executeQuery())
            {
                if (!rs.next())
                    return null;
                // An options column left null counts as 1.
                return new MaxMessage(userInfo.getLangCode(), group, key, rs.getString(1), rs.getString(2), rs.getString(3),
                    rs.getObject(4) == null ? 1 : rs.getInt(4));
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
     * The values of the attributes of count records from the start row, one array per record
     * read; fewer where the set ends sooner.
     */
    public MboValueData[][] getMboValueData(int start, int count, String[] attributeNames) throws MXException, RemoteException
    {
        List<MboValueData[]> rows = new ArrayList<MboValueData[]>();
        // Stops at the first missing record, so the result can be shorter than count.
        for (int i = start; i < start + count; i++)
        {
            MboRemote mbo = getMbo(i);
            if (mbo == null)
                break;
            MboValueData[] row = new MboValueData[attributeNames.length];
            for (int j = 0; j < attributeNames.length; j++)
                row[j] = mbo.getMboValueData(attributeNames[j]);
            rows.add(row);
        }
        return rows.toArray(new MboValueData[rows.size()][]);
    }

    /**
     * The value of the attribute of the current record; null where there is none.
     */
    public MboValueData getMboValueData(String attributeName) throws MXException, RemoteException
    {
        MboRemote mbo = getMbo();
        return mbo == null ? null : mbo.getMboValueData(attributeName);
    }

    public MboRemote getMbo()
    {
        // Does not read the set. Before the first read there is no current record, so this returns
        // null.
        return currentIndex >= 0 && currentIndex < mbos.size() ? mbos.get(currentIndex) : null;
    }

    /**
     * The record at the index, or null past the end.
     */
    public MboRemote getMbo(int index) throws MXException, RemoteException
    {
        load();
        return index >= 0 && index < mbos.size() ? mbos.get(index) : null;
    }

    public MboRemote moveTo(int index) throws MXException, RemoteException
    {
        load();
        if (index < 0 || index >= mbos.size())
            return null;
        currentIndex = index;
        return mbos.get(index);
    }

    /**
     * The set's record with the unique id, or null.
     */
    public MboRemote getMboForUniqueId(long id) throws MXException, RemoteException
    {
        MboRemote mbo;
        for (int i = 0; (mbo = getMbo(i)) != null; i++)
            if (mbo.getUniqueIDValue() == id)
                return mbo;
        return null;
    }

    public MboRemote moveFirst() throws MXException, RemoteException
    {
        return moveTo(0);
    }

    public MboRemote moveNext() throws MXException, RemoteException
    {
        load();
        if (currentIndex + 1 >= mbos.size())
        {
            // Past the end the position is the size, so a following movePrev returns the last
            // record.
            currentIndex = mbos.size();
            return null;
        }
        return moveTo(currentIndex + 1);
    }

    /**
     * The record before the current one, made current, or null before the first.
     */
    public MboRemote movePrev() throws MXException, RemoteException
    {
        load();
        if (currentIndex <= 0)
        {
            // Before the first record the position is -1, so a following moveNext returns the
            // first record.
            currentIndex = -1;
            return null;
        }
        return moveTo(currentIndex - 1);
    }

    public MboRemote moveLast() throws MXException, RemoteException
    {
        load();
        return moveTo(mbos.size() - 1);
    }

    public int getCurrentPosition()
    {
        return currentIndex;
    }

    public int count() throws MXException, RemoteException
    {
        load();
        return mbos.size();
    }

    /**
     * COUNT_AFTERSAVE counts the records that a save would leave: those not to be deleted.
     */
    public int count(int countType) throws MXException, RemoteException
    {
        // Only the COUNT_AFTERSAVE bit is tested; other bits give the plain count.
        if ((countType & COUNT_AFTERSAVE) == 0)
            return count();
        load();
        int n = 0;
        for (Mbo mbo : mbos)
        {
            if (!mbo.toBeDeleted())
                n++;
        }
        return n;
    }

    public static final int COUNT_AFTERSAVE = 16;

    /**
     * The sum of the attribute over the records not to be deleted.
     */
    public double sum(String attributeName) throws MXException, RemoteException
    {
        load();
        // The sum is kept in BigDecimal so rounding does not build up over many records. For
        // example, 0.1 + 0.2 gives 0.3 here, where doubles give 0.30000000000000004.
        java.math.BigDecimal total = java.math.BigDecimal.ZERO;
        for (Mbo mbo : mbos)
        {
            if (!mbo.toBeDeleted())
                total = total.add(java.math.BigDecimal.valueOf(mbo.getDouble(attributeName)));
        }
        return total.doubleValue();
    }

    /**
     * Refuses a new record where the set may not take one; runs before each add.
     */
    public void canAdd() throws MXException
    {
    }

    /**
     * A value of the current record.
     */
    public String getString(String attributeName) throws MXException, RemoteException
    {
        return ((Mbo)getMbo()).getString(attributeName);
    }

    public int getInt(String attributeName) throws MXException, RemoteException
    {
        return ((Mbo)getMbo()).getInt(attributeName);
    }

    /**
     * Sets a value of the current record.
     */
    public void setValue(String attributeName, boolean value, long accessModifier) throws MXException, RemoteException
    {
        ((Mbo)getMbo()).setValue(attributeName, value, accessModifier);
    }

    /**
     * The largest value of the attribute over the records not to be deleted, or 0 for none.
     */
    public double max(String attributeName) throws MXException, RemoteException
    {
        load();
        double max = 0.0D;
        boolean found = false;
        for (Mbo mbo : mbos)
        {
            // Null values are skipped. With found set, all-negative values still yield their
            // largest; with no values the result is 0.
            if (!mbo.toBeDeleted() && !mbo.isNull(attributeName) && (!found || mbo.getDouble(attributeName) > max))
            {
                max = mbo.getDouble(attributeName);
                found = true;
            }
        }
        return max;
    }

    public int getSize()
    {
        return mbos.size();
    }

    public boolean isEmpty() throws MXException, RemoteException
    {
        return count() == 0;
    }

    public MboRemote add() throws MXException, RemoteException
    {
        return add(0L);
    }

    /**
     * A new record at the start of the set, made current.
     */
    public MboRemote add(long accessModifier) throws MXException, RemoteException
    {
        return addAt(0, accessModifier);
    }

    public MboRemote addAtEnd() throws MXException, RemoteException
    {
        return addAtEnd(0L);
    }

    public MboRemote addAtEnd(long accessModifier) throws MXException, RemoteException
    {
        load();
        return addAt(mbos.size(), accessModifier);
    }

    /**
     * Makes a new record at the index of the set.
     */
    public MboRemote addAtIndex(int index) throws MXException, RemoteException
    {
        load();
        // The index is clamped into the set. For example, -3 becomes 0, and 99 in a five-record
        // set becomes 5.
        return addAt(Math.min(Math.max(index, 0), mbos.size()), 0L);
    }

    /**
     * The name of the user of the set.
     */
    public String getUserName() throws MXException, RemoteException
    {
        return userInfo.getUserName();
    }

    /**
     * Makes a new record with its defaults and unique id; then its add hook and its init run.
     * A read-only set refuses unless NOACCESSCHECK is given.
     */
    private Mbo addAt(int index, long accessModifier) throws MXException, RemoteException
    {
        if ((accessModifier & NOACCESSCHECK) == 0 && readOnly)
            throw new MXAccessException("access", "notinsertable", new Object[] {getName()});
        // The set is read before the insert, so the new record sits among the records read instead
        // of being lost to a later first read.
        load();
        canAdd();
        Mbo mbo = getMboInstance(this);
        // An object without a unique id takes 0. Otherwise a sequence number is used up even if
        // the record is never saved.
        mbo.setDefaults(info.getUniqueIDName() == null ? 0 : nextUniqueId());
        // The organization is filled in only where the object has ORGID and the defaults left it
        // empty.
        if (insertOrg != null && info.getMboValueInfo("ORGID") != null && mbo.isNull("orgid"))
            mbo.setValue("orgid", insertOrg, NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        // The record is made current before its init and add hook run, so both see it as the
        // current record.
        mbos.add(index, mbo);
        currentIndex = index;
        mbo.initValues();
        mbo.add();
        return mbo;
    }

    private long nextUniqueId() throws MXException, RemoteException
    {
        Connection con = server.getDBConnection(userInfo.getConnectionKey());
        try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery("select next value for maxseq"))
        {
            rs.next();
            return rs.getLong(1);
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

    public void deleteAll() throws MXException, RemoteException
    {
        deleteAll(0L);
    }

    public void deleteAll(long accessModifier) throws MXException, RemoteException
    {
        load();
        for (Mbo mbo : mbos)
            mbo.delete(accessModifier);
    }

    /**
     * Deletes every record and takes it out of the set; a saved record is still deleted from
     * its table at the next save.
     */
    public void deleteAndRemoveAll() throws MXException, RemoteException
    {
        deleteAndRemoveAll(0L);
    }

    public void deleteAndRemoveAll(long accessModifier) throws MXException, RemoteException
    {
        deleteAll(accessModifier);
        // A record that was never saved leaves for good; a saved one waits in removed for its
        // delete row.
        for (Mbo mbo : mbos)
        {
            if (!mbo.toBeAdded())
                removed.add(mbo);
        }
        mbos.clear();
        selection.clear();
        currentIndex = -1;
    }

    /**
     * Deletes the record at the index and takes it out of the set; a saved record is still
     * deleted from its table at the next save.
     */
    public void deleteAndRemove(int index) throws MXException, RemoteException
    {
        deleteAndRemove(index, 0L);
    }

    /**
     * The id of the electronic signature that the user gave for the set's last change, or null.
     */
    public String getESigTransactionId()
    {
        return eSigTransactionId;
    }

    public void setLastESigTransId(String transactionId)
    {
        eSigTransactionId = transactionId;
    }

    public void deleteAndRemove(int index, long accessModifier) throws MXException, RemoteException
    {
        Mbo mbo = (Mbo)getMbo(index);
        if (mbo == null)
            return;
        mbo.delete(accessModifier);
        // Only a saved record needs a delete row at the next save.
        if (!mbo.toBeAdded())
            removed.add(mbo);
        mbos.remove(index);
        selection.remove(mbo);
        // The position moves back to the new last record, or to -1 when the set is empty.
        if (currentIndex >= mbos.size())
            currentIndex = mbos.size() - 1;
    }

    /**
     * Deletes the record and takes it out of the set.
     */
    public void deleteAndRemove(MboRemote mbo, long accessModifier) throws MXException, RemoteException
    {
        int index = mbos.indexOf(mbo);
        if (index >= 0)
            deleteAndRemove(index, accessModifier);
    }

    /**
     * Takes the current record out of the set, without deleting it.
     */
    public void remove() throws MXException, RemoteException
    {
        if (currentIndex < 0 || currentIndex >= mbos.size())
            return;
        // Not kept in removed, so the next save writes nothing for this record.
        selection.remove(mbos.remove(currentIndex));
        if (currentIndex >= mbos.size())
            currentIndex = mbos.size() - 1;
    }

    /**
     * Adds to the target set a copy of each record not to be deleted, with the values of the
     * attributes that both objects have, except the unique id and those the record's
     * skipCopyField leaves out.
     */
    public void copy(MboSetRemote target) throws MXException, RemoteException
    {
        load();
        MboSet targetSet = (MboSet)target;
        for (Mbo mbo : mbos)
        {
            if (mbo.toBeDeleted())
                continue;
            // Added at the end of the target without its read-only check. Values are copied as
            // text with no validation or actions, and only attributes the target has are copied.
            Mbo copy = (Mbo)targetSet.addAtEnd(NOACCESSCHECK);
            for (MboValue value : mbo.getValues().values())
            {
                if (value.getName().equals(info.getUniqueIDName()) || value.isNull() || mbo.skipCopyField(value.getMboValueInfo()))
                    continue;
                if (copy.getValues().containsKey(value.getName()))
                    copy.setValue(value.getName(), value.getString(), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
            }
        }
    }

    public void addWarning(MXApplicationException warning)
    {
        warnings.add(warning);
    }

    public void addWarnings(MXApplicationException[] more)
    {
        if (more != null)
            java.util.Collections.addAll(warnings, more);
    }

    /**
     * Drops the warnings gathered so far.
     */
    public void clearWarnings()
    {
        warnings.clear();
    }

    public MXApplicationException[] getWarnings()
    {
        return warnings.toArray(new MXApplicationException[warnings.size()]);
    }

    public boolean toBeSaved()
    {
        // a list that a value is picked from is never saved
        if (tableDomainLookup)
            return false;
        if (!removed.isEmpty())
            return true;
        for (Mbo mbo : mbos)
        {
            if (mbo.toBeSaved())
                return true;
        }
        return false;
    }

    public void save() throws MXException, RemoteException
    {
        save(0L);
    }

    private MXTransaction mxTransaction;

    /**
     * The transaction the set is saved in: the one it joined, or one of its own.
     */
    public MXTransaction getMXTransaction()
    {
        // Made on first use; the set registers itself in it.
        if (mxTransaction == null)
        {
            mxTransaction = new MXTransaction();
            mxTransaction.add(this);
        }
        return mxTransaction;
    }

    /**
     * Joins the set to the transaction (none: it is in none).
     */
    public void setMXTransaction(MXTransaction txn)
    {
        mxTransaction = txn;
        if (txn != null)
            txn.add(this);
    }

    /**
     * Saves every record to be added, changed or deleted, and the sets related to them, in
     * one transaction: a failure rolls all of it back and leaves the records as they were.
     */
    public void save(long accessModifier) throws MXException, RemoteException
    {
        // Nothing to save means no connection is taken and no transaction is made.
        if (!toBeSaved())
            return;
        Connection con = server.getDBConnection(userInfo.getConnectionKey());
        MXTransaction txn = new MXTransaction(con);
        try
        {
            saveTransaction(txn);
            txn.saveTransactables();
            // A preview key rolls the writes back. The records are still marked committed below,
            // and no after-commit events fire.
            if (userInfo.getConnectionKey().isPreview())
            {
                con.rollback();
                txn.rollbackTransactables();
            }
            else
            {
                con.commit();
                txn.commitTransactables();
            }
            committed();
            if (!userInfo.getConnectionKey().isPreview())
                txn.fireEventsAfterDBCommit();
        }
        catch (SQLException e)
        {
            // Any failure rolls back the connection and every transactable. committed() has not
            // run, so the records keep their change marks and the save can be tried again.
            rollback(con);
            txn.rollbackTransactables();
            throw new MXSystemException("system", "sql", e);
        }
        catch (MXException | RemoteException | RuntimeException e)
        {
            rollback(con);
            txn.rollbackTransactables();
            throw e;
        }
        finally
        {
            server.freeDBConnection(userInfo.getConnectionKey());
        }
    }

    private static void rollback(Connection con)
    {
        // A failed rollback is ignored so that the error which caused it is the one thrown.
        try
        {
            con.rollback();
        }
        catch (SQLException e)
        {
        }
    }

    /**
     * Checks every record to be added or changed, before any is written.
     */
    public void validate() throws MXException, RemoteException
    {
        for (Mbo mbo : mbos)
        {
            if (!mbo.toBeDeleted() && (mbo.toBeAdded() || mbo.isModified()))
            {
                mbo.validate();
                mbo.appValidate();
            }
        }
    }

    /**
     * Writes the set's work, and that of the sets related to its records, on the transaction's
     * connection, once validate has passed; the set joins the transaction.
     */
    public void saveTransaction(MXTransaction txn) throws MXException, RemoteException
    {
        if (!toBeSaved())
            return;
        // The set joins the transaction only when it has work. A related set validates only when
        // saveRelated reaches it, which is after this set's earlier records are written; a failure
        // there still rolls everything back through save.
        txn.add(this);
        mxTransaction = txn;
        validate();
        try
        {
            saveTransaction(txn.getConnection(), txn);
        }
        catch (SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
    }

    /**
     * Runs once the transaction that the set took part in is committed.
     */
    public void fireEventsAfterDBCommit(MXTransaction txn) throws MXException, RemoteException
    {
    }

    private void saveTransaction(Connection con, MXTransaction txn) throws MXException, RemoteException, SQLException
    {
        // Records taken out by deleteAndRemove. Their related sets are saved before the record's
        // own delete row is written.
        for (Mbo mbo : removed)
        {
            saveRelated(mbo, txn);
            MXServer.getEventTopicTree().eventAction("maximo." + getName() + ".delete", mbo);
            write(con, mbo, "delete");
        }
        for (Mbo mbo : mbos)
        {
            if (mbo.toBeDeleted())
            {
                saveRelated(mbo, txn);
                // A record added and deleted before any save never reached the table, so it gets
                // no event and no delete row. Its related sets are still saved.
                if (!mbo.toBeAdded())
                {
                    MXServer.getEventTopicTree().eventAction("maximo." + getName() + ".delete", mbo);
                    write(con, mbo, "delete");
                }
                continue;
            }
            // Stays null for a record with nothing of its own to write. Such a record still gets
            // an update if a related save leaves it modified, unless it is new.
            String written = null;
            if (mbo.toBeAdded() || mbo.isModified())
            {
                // The organization is filled in before the record's save hook runs, so the hook
                // and the insert both see it.
                if (mbo.toBeAdded())
                    takeSiteOrg(mbo);
                mbo.save();
                // The record's add or update event: its listeners' changes are written with it.
                MXServer.getEventTopicTree().eventAction("maximo." + getName() + (mbo.toBeAdded() ? ".add" : ".update"), mbo);
                write(con, mbo, mbo.toBeAdded() ? "insert" : "update");
                // The stored values as just written. If the related saves change them, the
                // snapshot differs and the record is written a second time; if they stay equal, no
                // second update runs.
                written = mbo.persistentValues();
            }
            saveRelated(mbo, txn);
            // A related record's save may change this one after it was written, or change it
            // when it had no change of its own.
            if (written != null ? !written.equals(mbo.persistentValues()) : mbo.isModified() && !mbo.toBeAdded())
                write(con, mbo, "update");
        }
    }

    /**
     * A new record of a site (SITEID and ORGID) with no organization belongs to its site's.
     */
    private void takeSiteOrg(Mbo mbo) throws MXException, RemoteException
    {
        if (info.getMboValueInfo("SITEID") == null || info.getMboValueInfo("ORGID") == null || mbo.isNull("siteid") || !mbo.isNull("orgid"))
            return;
        // Looks up the record's site through a relationship on SITE keyed by the record's siteid.
        MboRemote site = mbo.getMboSet("$siteOrg", "SITE", "siteid = :siteid").getMbo(0);
        if (site != null)
            mbo.setValue("orgid", site.getString("orgid"), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
    }

    /**
     * Saves the sets related to the record, and those that their saves relate to it.
     */
    private static void saveRelated(Mbo mbo, MXTransaction txn) throws MXException, RemoteException
    {
        // Compared by identity, so each related set is saved once per record even if two sets are
        // equal. The loop repeats because a related set's save may attach further sets to the
        // record. It ends after a pass that finds no new set.
        java.util.Set<MboSet> saved = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<MboSet, Boolean>());
        boolean more = true;
        while (more)
        {
            more = false;
            // A copy of the map's values for each pass, so sets attached during a save do not
            // disturb the iteration.
            for (MboSet related : new ArrayList<MboSet>(mbo.getRelatedSets().values()))
            {
                if (saved.add(related))
                {
                    related.saveTransaction(txn);
                    more = true;
                }
            }
        }
    }

    private void write(Connection con, Mbo mbo, String action) throws MXException, SQLException
    {
        if (!info.isPersistent())
            return;
        String key = info.getUniqueIDName();
        // Without a unique id a row cannot be addressed, so only an insert is possible.
        if (key == null && !action.equals("insert"))
            throw new MXSystemException("system", "nouniqueid", new Object[] {getName()});
        List<String> columns = new ArrayList<String>();
        List<Object> params = new ArrayList<Object>();
        for (MboValue value : mbo.getValues().values())
        {
            // The unique id is left out here; an insert appends it as the last column.
            if (value.getMboValueInfo().isPersistent() && !value.getName().equals(key))
            {
                columns.add(value.getName());
                Object v = value.getCurrentValue().asObject();
                // Stored as a Timestamp so the time of day reaches the column along with the date.
                params.add(v instanceof Date ? new Timestamp(((Date)v).getTime()) : v);
            }
        }
        String sql;
        if (action.equals("insert"))
        {
            if (key != null)
            {
                columns.add(key);
                params.add(mbo.getLong(key));
            }
            sql = "insert into " + info.getEntityName() + " (" + String.join(", ", columns) + ") values ("
                + String.join(", ", java.util.Collections.nCopies(columns.size(), "?")) + ")";
        }
        else if (action.equals("update"))
        {
            // Values come first, in column order, and the key comes last. For example, columns
            // DESCRIPTION and STATUS give "set DESCRIPTION = ?, STATUS = ? where <key> = ?".
            sql = "update " + info.getEntityName() + " set " + String.join(" = ?, ", columns) + " = ? where " + key + " = ?";
            params.add(mbo.getLong(key));
        }
        else
        {
            sql = "delete from " + info.getEntityName() + " where " + key + " = ?";
            // A delete binds only the key, so the values gathered above are dropped.
            params.clear();
            params.add(mbo.getLong(key));
        }
        try (PreparedStatement ps = con.prepareStatement(sql))
        {
            for (int i = 0; i < params.size(); i++)
                ps.setObject(i + 1, params.get(i));
            ps.executeUpdate();
        }
    }

    /**
     * Runs once the transaction that the set was saved in is committed (public for those that
     * save several sets in one transaction, as an integration message does).
     */
    public void committed()
    {
        removed.clear();
        for (Iterator<Mbo> it = mbos.iterator(); it.hasNext();)
        {
            Mbo mbo = it.next();
            // Deleted records leave the list. The others and their related sets take their saved
            // state.
            if (mbo.toBeDeleted())
            {
                it.remove();
                continue;
            }
            mbo.committed();
            for (MboSet related : mbo.getRelatedSets().values())
                related.committed();
        }
        if (currentIndex >= mbos.size())
            currentIndex = mbos.size() - 1;
    }

    /**
     * Forgets the records read, so that the next access reads them again.
     */
    public void reset() throws MXException, RemoteException
    {
        // Clauses, query values and warnings stay. Unsaved changes are lost, and the next access
        // reads the rows again.
        mbos.clear();
        removed.clear();
        selection.clear();
        loaded = false;
        currentIndex = -1;
    }

    /**
     * Ends the reading of the set's rows; as they are read all at once, the records read stay
     * and nothing is left open.
     */
    public void close() throws MXException, RemoteException
    {
    }

    public void select(int index) throws MXException, RemoteException
    {
        MboRemote mbo = getMbo(index);
        if (mbo != null && !selection.contains(mbo))
            selection.add(mbo);
    }

    public void unselect(int index) throws MXException, RemoteException
    {
        selection.remove(getMbo(index));
    }

    public void unselectAll() throws MXException, RemoteException
    {
        selection.clear();
    }

    void select(Mbo mbo)
    {
        if (!selection.contains(mbo))
            selection.add(mbo);
    }

    void unselect(Mbo mbo)
    {
        selection.remove(mbo);
    }

    boolean isSelected(MboRemote mbo)
    {
        return selection.contains(mbo);
    }

    /**
     * Takes back the delete marks of every record.
     */
    public void undeleteAll() throws MXException, RemoteException
    {
        load();
        for (Mbo mbo : mbos)
            mbo.undelete();
    }

    /**
     * The description of the object's attribute, read from the data dictionary whether or not
     * the set holds records; none (null) for no attribute name, as for a table's column of
     * buttons.
     */
    public MboValueInfo getMboValueInfoStatic(String attributeName) throws MXException
    {
        if (attributeName == null || attributeName.isEmpty())
            return null;
        MboValueInfo vi = info.getMboValueInfo(attributeName);
        if (vi == null)
            throw new MXSystemException("system", "noattribute", new Object[] {getName(), attributeName});
        return vi;
    }

    public Vector getSelection()
    {
        return new Vector<MboRemote>(selection);
    }

    /**
     * A where clause for the selected records (their unique ids), or, with none selected, the
     * set's own relationship and where clause, so that a later query finds the same records.
     */
    public String getSelectionWhere() throws MXException, RemoteException
    {
        // For example, selected ids 12 and 40 on ASSETUID give "assetuid in (12,40)". Without a
        // unique id, the clauses are used even when records are selected.
        if (!selection.isEmpty() && info.getUniqueIDName() != null)
        {
            List<String> ids = new ArrayList<String>();
            for (MboRemote mbo : selection)
                ids.add(String.valueOf(mbo.getUniqueIDValue()));
            return info.getUniqueIDName().toLowerCase() + " in (" + String.join(",", ids) + ")";
        }
        List<String> conditions = new ArrayList<String>();
        if (!relationship.trim().isEmpty())
            conditions.add("(" + relationship + ")");
        if (!where.trim().isEmpty())
            conditions.add("(" + where + ")");
        return String.join(" and ", conditions);
    }

    /**
     * Takes the record at the index out of the set, without deleting it.
     */
    public void remove(int index) throws MXException, RemoteException
    {
        if (getMbo(index) == null)
            return;
        selection.remove(mbos.remove(index));
        if (currentIndex >= mbos.size())
            currentIndex = mbos.size() - 1;
    }

    /**
     * Takes every record out of the set, without deleting any or reading them again.
     */
    public void clear() throws MXException, RemoteException
    {
        // Unlike reset, the set stays marked as read, so it stays empty until reset.
        mbos.clear();
        removed.clear();
        selection.clear();
        currentIndex = -1;
    }

    /**
     * A record of the set's object that stands outside the set and is never saved: it holds
     * the object's attributes, for checks that need a record of the object.
     */
    public MboRemote getZombie() throws MXException, RemoteException
    {
        return getMboInstance(this);
    }

    /**
     * Keeps the error as a warning of the set; one that is not an application error is kept as
     * one with its group, key and parameters.
     */
    public void addWarning(MXException warning)
    {
        if (warning instanceof MXApplicationException)
            addWarning((MXApplicationException)warning);
        else
            addWarning(new MXApplicationException(warning.getErrorGroup(), warning.getErrorKey(), warning.getParameters(), warning));
    }

    public boolean hasWarnings()
    {
        return !warnings.isEmpty();
    }

    /**
     * Lets go of the set's records and of the sets related to them, once the set's work is done.
     */
    public void cleanup() throws MXException, RemoteException
    {
        // Related sets are cleaned up first, while the records that hold them are still in the
        // list.
        for (Mbo mbo : mbos)
        {
            for (MboSet related : mbo.getRelatedSets().values())
                related.cleanup();
        }
        reset();
        close();
    }
}
