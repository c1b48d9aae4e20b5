package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import psdi.security.ProfileRemote;
import psdi.security.UserInfo;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXRequiredFieldException;
import psdi.util.MXSystemException;
import psdi.util.MaxType;

/**
 * A record of a business object: its values, one for each attribute of its object, whether
 * it is to be added, changed or deleted, and the sets related to it. The hooks init, add,
 * canDelete, appValidate and save are where an application class gives a record its rules.
 */
public class Mbo implements MboRemote, MboConstants
{
    private final MboSet thisSet;
    private final Map<String, MboValue> values = new LinkedHashMap<String, MboValue>();
    private final Map<String, MboSet> relatedSets = new HashMap<String, MboSet>();
    private boolean toBeAdded = false;
    private boolean toBeDeleted = false;
    private boolean modified = false;
    private boolean zombie = false;
    private boolean readOnly = false;
    private boolean hidden = false;
    private boolean propagateKeyFlag = true;
    private boolean initialized = false;

    public Mbo(MboSet ms) throws RemoteException
    {
        thisSet = ms;
        zombie = ms.getMboSetInfo() == null;
        if (!zombie)
        {
            for (MboValueInfo info : java.util.Collections.list(ms.getMboSetInfo().getMboValuesInfo()))
                values.put(info.getName(), new MboValue(this, info));
        }
    }

    /**
     * Runs when the record has been read or added: the place for an application class to set
     * its flags.
     */
    public void init() throws MXException
    {
    }

    /**
     * Runs when a new record has been made, after its defaults are set.
     */
    public void add() throws MXException, RemoteException
    {
    }

    /**
     * Refuses the delete where the record may not be deleted.
     */
    public void canDelete() throws MXException, RemoteException
    {
    }

    /**
     * The application's checks before the record is saved.
     */
    public void appValidate() throws MXException, RemoteException
    {
    }

    /**
     * Runs as the record is saved, before it is written.
     */
    protected void save() throws MXException, RemoteException
    {
    }

    /**
     * Whether a copy of the record leaves the attribute out; every attribute is copied unless
     * an application class says otherwise.
     */
    protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException
    {
        return false;
    }

    /**
     * Checks that every required value is given.
     */
    public void validate() throws MXException, RemoteException
    {
        for (MboValue value : values.values())
        {
            if ((value.isRequired() || value.isApplicationRequired()) && value.isNull())
                throw new MXRequiredFieldException("system", "null", new Object[] {getName(), value.getColumnTitle()});
        }
    }

    /**
     * The record is read or made: its init runs; each value's field class is made and its
     * init runs when the value is first used.
     */
    void initValues() throws MXException, RemoteException
    {
        initialized = true;
        init();
        psdi.server.MXServer.getEventTopicTree().eventAction("maximo." + getName() + ".init", this);
    }

    /**
     * The stored values of a record read; a value that is not stored starts at its default, as
     * on a new record.
     */
    void load(Map<String, Object> row)
    {
        for (Map.Entry<String, Object> e : row.entrySet())
        {
            MboValue value = values.get(e.getKey());
            if (value != null)
                value.load(e.getValue());
        }
        for (MboValue value : values.values())
        {
            String dflt = value.getMboValueInfo().getDefaultValue();
            if (dflt != null && !dflt.startsWith("&") && !value.getMboValueInfo().isPersistent())
                value.load(dflt);
        }
    }

    /**
     * Gives a new record its defaults (MAXATTRIBUTE.DEFAULTVALUE; &SYSDATE& is the database's
     * date and &USERNAME& the user) and its unique id.
     */
    void setDefaults(long uniqueId) throws MXException, RemoteException
    {
        toBeAdded = true;
        for (MboValue value : values.values())
        {
            String dflt = value.getMboValueInfo().getDefaultValue();
            if (dflt == null)
                continue;
            if (dflt.equalsIgnoreCase("&SYSDATE&"))
                value.load(thisSet.getServerDate());
            else if (dflt.equalsIgnoreCase("&USERNAME&"))
                value.load(getUserInfo().getUserName());
            else
                value.load(dflt);
        }
        String uniqueName = thisSet.getMboSetInfo().getUniqueIDName();
        if (uniqueName != null)
            values.get(uniqueName).load(uniqueId);
    }

    void committed()
    {
        toBeAdded = false;
        modified = false;
        for (MboValue value : values.values())
            value.commit();
    }

    /**
     * The stored values as they stand, to tell whether the record changed since.
     */
    String persistentValues()
    {
        StringBuilder all = new StringBuilder();
        for (MboValue value : values.values())
        {
            if (value.getMboValueInfo().isPersistent())
                all.append(value.getCurrentValue().asString()).append('\u0000');
        }
        return all.toString();
    }

    Map<String, MboValue> getValues()
    {
        return values;
    }

    Map<String, MboSet> getRelatedSets()
    {
        return relatedSets;
    }

    public MboValue getMboValue(String attributeName) throws MXException
    {
        MboValue value = values.get(attributeName.toUpperCase());
        if (value == null)
            throw new MXSystemException("system", "noattribute", new Object[] {getName(), attributeName});
        if (initialized)
        {
            try
            {
                value.init();
            }
            catch (RemoteException e)
            {
                throw new MXSystemException("system", "remoteexception", e);
            }
        }
        return value;
    }

    public MboServerInterface getMboServer()
    {
        return thisSet.getMboServer();
    }

    /**
     * The text of the message of the group and key (MAXMESSAGES), filled with the parameters.
     */
    public String getMessage(String errGrp, String errKey, Object[] params) throws MXException, RemoteException
    {
        return psdi.util.Resolver.getResolver().getMessage(errGrp, errKey).getMessage(params);
    }

    public Translate getTranslator()
    {
        return getMboServer().getMaximoDD().getTranslator();
    }

    public String getName()
    {
        return thisSet.getName();
    }

    /**
     * The user the record is read and written for.
     */
    public String getUserName() throws MXException, RemoteException
    {
        return getUserInfo().getUserName();
    }

    public UserInfo getUserInfo()
    {
        return thisSet.getUserInfo();
    }

    /**
     * The locale of the user's client.
     */
    public java.util.Locale getClientLocale()
    {
        return getUserInfo().getLocale();
    }

    /**
     * The time zone of the user's client.
     */
    public java.util.TimeZone getClientTimeZone()
    {
        return getUserInfo().getTimeZone();
    }

    public ProfileRemote getProfile() throws MXException, RemoteException
    {
        return getMboServer().getProfile(getUserInfo());
    }

    /**
     * The site that the user's new records go to.
     */
    public String getInsertSite() throws MXException, RemoteException
    {
        return getProfile().getInsertSite();
    }

    public MboSetRemote getThisMboSet()
    {
        return thisSet;
    }

    public MboRemote getOwner()
    {
        return thisSet.getOwner();
    }

    public boolean isBasedOn(String objectName)
    {
        return getName().equalsIgnoreCase(objectName);
    }

    /**
     * The value of the attribute; relationship.attribute names a value of the relationship's
     * first record, empty where it finds none.
     */
    public String getString(String attributeName) throws MXException
    {
        int dot = attributeName.indexOf('.');
        if (dot > 0)
            return getRelatedString(attributeName.substring(0, dot), attributeName.substring(dot + 1));
        return getMboValue(attributeName).getString();
    }

    private String getRelatedString(String relationName, String attributeName) throws MXException
    {
        try
        {
            MboRemote related = getMboSet(relationName).getMbo(0);
            return related == null ? "" : related.getString(attributeName);
        }
        catch (RemoteException e)
        {
            throw new MXSystemException("system", "remoteexception", e);
        }
    }

    /**
     * Whether the record is among its set's selected records.
     */
    public boolean isSelected()
    {
        return thisSet.isSelected(this);
    }

    /**
     * Selects the record in its set.
     */
    public void select()
    {
        thisSet.select(this);
    }

    /**
     * Takes the record out of its set's selected records.
     */
    public void unselect()
    {
        thisSet.unselect(this);
    }

    public int getInt(String attributeName) throws MXException
    {
        return getMboValue(attributeName).getInt();
    }

    public long getLong(String attributeName) throws MXException
    {
        return getMboValue(attributeName).getLong();
    }

    public double getDouble(String attributeName) throws MXException
    {
        return getMboValue(attributeName).getDouble();
    }

    public float getFloat(String attributeName) throws MXException
    {
        return getMboValue(attributeName).getFloat();
    }

    public boolean getBoolean(String attributeName) throws MXException
    {
        return getMboValue(attributeName).getBoolean();
    }

    public Date getDate(String attributeName) throws MXException
    {
        return getMboValue(attributeName).getDate();
    }

    /**
     * Whether the value is empty; relationship.attribute asks of the relationship's first record.
     */
    public boolean isNull(String attributeName) throws MXException, RemoteException
    {
        if (attributeName.indexOf('.') > 0)
            return getString(attributeName).length() == 0;
        return getMboValue(attributeName).isNull();
    }

    public MboValueData getMboValueData(String attributeName) throws MXException
    {
        return getMboValue(attributeName).getMboValueData();
    }

    public MaxType getMboInitialValue(String attributeName) throws MXException
    {
        return getMboValue(attributeName).getInitialValue();
    }

    public void setValue(String attributeName, String value) throws MXException, RemoteException
    {
        getMboValue(attributeName).setValue(value);
    }

    public void setValue(String attributeName, String value, long accessModifier) throws MXException, RemoteException
    {
        int dot = attributeName.indexOf('.');
        if (dot > 0)
        {
            relatedMbo(attributeName.substring(0, dot)).setValue(attributeName.substring(dot + 1), value, accessModifier);
            return;
        }
        getMboValue(attributeName).setValue(value, accessModifier);
    }

    public void setValue(String attributeName, int value) throws MXException, RemoteException
    {
        getMboValue(attributeName).setValue(value);
    }

    public void setValue(String attributeName, int value, long accessModifier) throws MXException, RemoteException
    {
        getMboValue(attributeName).setValue(value, accessModifier);
    }

    public void setValue(String attributeName, long value) throws MXException, RemoteException
    {
        getMboValue(attributeName).setValue(value);
    }

    public void setValue(String attributeName, long value, long accessModifier) throws MXException, RemoteException
    {
        getMboValue(attributeName).setValue(value, accessModifier);
    }

    public void setValue(String attributeName, double value) throws MXException, RemoteException
    {
        getMboValue(attributeName).setValue(value);
    }

    public void setValue(String attributeName, double value, long accessModifier) throws MXException, RemoteException
    {
        getMboValue(attributeName).setValue(value, accessModifier);
    }

    public void setValue(String attributeName, byte[] value) throws MXException, RemoteException
    {
        getMboValue(attributeName).setValue(value, 0L);
    }

    public void setValue(String attributeName, byte[] value, long accessModifier) throws MXException, RemoteException
    {
        getMboValue(attributeName).setValue(value, accessModifier);
    }

    public void setValue(String attributeName, boolean value) throws MXException, RemoteException
    {
        getMboValue(attributeName).setValue(value);
    }

    public void setValue(String attributeName, boolean value, long accessModifier) throws MXException, RemoteException
    {
        getMboValue(attributeName).setValue(value, accessModifier);
    }

    public void setValue(String attributeName, Date value) throws MXException, RemoteException
    {
        getMboValue(attributeName).setValue(value);
    }

    public void setValue(String attributeName, Date value, long accessModifier) throws MXException, RemoteException
    {
        getMboValue(attributeName).setValue(value, accessModifier);
    }

    public void setValueNull(String attributeName) throws MXException, RemoteException
    {
        getMboValue(attributeName).setValueNull();
    }

    public void setValueNull(String attributeName, long accessModifier) throws MXException, RemoteException
    {
        int dot = attributeName.indexOf('.');
        if (dot > 0)
        {
            relatedMbo(attributeName.substring(0, dot)).setValueNull(attributeName.substring(dot + 1), accessModifier);
            return;
        }
        getMboValue(attributeName).setValueNull(accessModifier);
    }

    // the first record of the relationship, which a value of "relationship.attribute" is set on
    private MboRemote relatedMbo(String relationName) throws MXException, RemoteException
    {
        MboRemote related = getMboSet(relationName).getMbo(0);
        if (related == null)
            throw new MXApplicationException("system", "norelatedmbo", new Object[] {getName(), relationName});
        return related;
    }

    public void setFieldFlag(String attributeName, long flag, boolean state) throws MXException
    {
        getMboValue(attributeName).setFlag(flag, state);
    }

    public void setFieldFlag(String[] attributeNames, long flag, boolean state) throws MXException
    {
        for (String attributeName : attributeNames)
            setFieldFlag(attributeName, flag, state);
    }

    /**
     * READONLY makes every value of the record read-only.
     */
    public void setFlag(long flag, boolean state)
    {
        if (flag == READONLY)
            readOnly = state;
        else if (flag == HIDDEN)
            hidden = state;
    }

    public boolean isFlagSet(long flag)
    {
        if (flag == READONLY)
            return readOnly || thisSet.isFlagSet(READONLY);
        if (flag == HIDDEN)
            return hidden;
        return false;
    }

    /**
     * The description of the attribute (MAXATTRIBUTE), or null where the object has none such.
     */
    public MboValueInfoStatic getMboValueInfoStatic(String attributeName)
    {
        return thisSet.getMboSetInfo() == null ? null : thisSet.getMboSetInfo().getMboValueInfo(attributeName);
    }

    /**
     * Keeps on the value the error that the client shows on it (null where it shows none).
     */
    public void setApplicationError(String attributeName, psdi.util.ApplicationError applicationError) throws MXException
    {
        getMboValue(attributeName).setApplicationError(applicationError);
    }

    /**
     * Makes the value required (or not) because the client's screen asks for it.
     */
    public void setApplicationRequired(String attributeName, boolean required) throws MXException
    {
        getMboValue(attributeName).setApplicationRequired(required);
    }

    /**
     * The values of the attributes, as a bean keeps them for its current record; a name that is
     * no attribute of the object (a bean's own value) is left out.
     */
    public MboData getMboData(String[] attributeNames) throws MXException
    {
        java.util.Map<String, MboValueData> values = new java.util.HashMap<String, MboValueData>();
        for (String attribute : attributeNames)
            if (attribute.indexOf('.') < 0 && thisSet.getMboSetInfo().getMboValueInfo(attribute) != null)
                values.put(attribute.toUpperCase(), getMboValueData(attribute));
        return new MboData(values);
    }

    public MboValueData[] getMboValueData(String[] attributeNames) throws MXException
    {
        MboValueData[] data = new MboValueData[attributeNames.length];
        for (int i = 0; i < attributeNames.length; i++)
            data[i] = getMboValueData(attributeNames[i]);
        return data;
    }

    /**
     * The related set already made under the name, or null where none is made yet.
     */
    public MboSetRemote getExistingMboSet(String name)
    {
        return name == null ? null : relatedSets.get(name.toUpperCase());
    }

    /**
     * The bytes of a value (of this record, or relationship.attribute of the first related
     * record): a binary value as it is, text in UTF-8; null where the value is empty.
     */
    public byte[] getBytes(String attributeName) throws MXException, RemoteException
    {
        int dot = attributeName.lastIndexOf('.');
        if (dot > 0)
        {
            MboRemote related = getMboSet(attributeName.substring(0, dot)).getMbo(0);
            return related == null ? null : related.getBytes(attributeName.substring(dot + 1));
        }
        MboValue value = getMboValue(attributeName);
        if (value.isNull())
            return null;
        Object data = value.getCurrentValue().asObject();
        if (data instanceof byte[])
            return (byte[])data;
        return value.getString().getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    /**
     * Whether a security group of the user is granted the signature option of the application,
     * at the record's site where it has one.
     */
    public boolean sigopGranted(String app, String optionName) throws MXException, RemoteException
    {
        String site = values.containsKey("SITEID") && !isNull("SITEID") ? getString("SITEID") : null;
        return getProfile().getAppOptionAuth(app, optionName, site);
    }

    /**
     * Whether the user is granted the signature option of the application that the record's set
     * belongs to.
     */
    public boolean sigopGranted(String optionName) throws MXException, RemoteException
    {
        return sigopGranted(getThisMboSet().getParentApp(), optionName);
    }

    /**
     * The records that the value of the attribute may be chosen from (its list), narrowed to
     * those whose attribute of the same name matches the value, exactly or in part; null where
     * the attribute has no list.
     */
    /**
     * The outcome on this record of the conditions that govern the control groups of each of
     * the application's signature options (CtrlCondPropCache, CTRLGROUP): for each option that
     * has groups, by group sequence, the group's CTRLCONDITIONID and TRUE or FALSE. A condition
     * (CONDITION.EXPRESSION) is a SQL condition in which :attribute stands for this record's
     * value as it is now; a group with no condition holds.
     */
    public HashMap<String, java.util.TreeMap<Integer, String[]>> evaluateCtrlConditions(java.util.HashSet<String> sigOptions, String app)
        throws MXException, RemoteException
    {
        HashMap<String, java.util.TreeMap<Integer, String[]>> outcomes = new HashMap<String, java.util.TreeMap<Integer, String[]>>();
        if (sigOptions == null || app == null)
            return outcomes;
        psdi.app.appsetup.CtrlCondPropCache cache = (psdi.app.appsetup.CtrlCondPropCache)psdi.server.MXServer.getMXServer()
            .getFromMaximoCache("CTRLCONDPROP");
        if (cache == null)
            return outcomes;
        for (String sigOption : sigOptions)
        {
            java.util.TreeMap<Integer, HashMap<String, Object>> groups = cache.getCtrlGroups(app, sigOption);
            if (groups == null || groups.isEmpty())
                continue;
            java.util.TreeMap<Integer, String[]> results = new java.util.TreeMap<Integer, String[]>();
            for (Map.Entry<Integer, HashMap<String, Object>> group : groups.entrySet())
            {
                String conditionNum = (String)group.getValue().get("CONDITIONNUM");
                boolean holds = conditionNum == null || evaluateCondition(conditionNum);
                results.put(group.getKey(), new String[] {String.valueOf(group.getValue().get("CTRLCONDITIONID")), holds ? "TRUE" : "FALSE"});
            }
            outcomes.put(sigOption, results);
        }
        return outcomes;
    }

    /**
     * Whether the condition (CONDITION.EXPRESSION, its :attribute binds filled from this record)
     * holds; a condition that is not defined, or has no expression, holds.
     */
    private boolean evaluateCondition(String conditionNum) throws MXException, RemoteException
    {
        java.sql.Connection con = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
        try
        {
            String expression = null;
            try (java.sql.PreparedStatement ps = con.prepareStatement("select expression from condition where conditionnum = ?"))
            {
                ps.setString(1, conditionNum);
                try (java.sql.ResultSet rs = ps.executeQuery())
                {
                    if (rs.next())
                        expression = rs.getString(1);
                }
            }
            if (expression == null || expression.trim().isEmpty())
                return true;
            String where = new SqlFormat(this, expression).format();
            try (java.sql.Statement s = con.createStatement();
                java.sql.ResultSet rs = s.executeQuery("select count(*) from (values (1)) v where (" + where + ")"))
            {
                rs.next();
                return rs.getInt(1) > 0;
            }
        }
        catch (java.sql.SQLException e)
        {
            throw new MXApplicationException("system", "invalidcondition", new Object[] {conditionNum}, e);
        }
        finally
        {
            getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
        }
    }

    public MboSetRemote smartFind(String app, String attributeName, String value, boolean exact) throws MXException, RemoteException
    {
        MboSetRemote list = getMboValue(attributeName).getList();
        if (list == null)
            return null;
        if (app != null)
            list.setApp(app);
        list.setQbeExactMatch(exact);
        list.setQbe(attributeName, value);
        list.reset();
        return list;
    }

    /**
     * The set of a relationship of this record's object (MAXRELATIONSHIP), its where clause
     * filled from this record, or the set kept under that name by getMboSet(name, object,
     * where).
     */
    public MboSetRemote getMboSet(String relationName) throws MXException, RemoteException
    {
        MboSetInfo.RelationInfo rel = thisSet.getMboSetInfo().getRelationInfo(relationName);
        if (rel == null && relatedSets.containsKey(relationName.toUpperCase()))
            return relatedSets.get(relationName.toUpperCase());
        if (rel == null)
            throw new MXSystemException("system", "norelationship", new Object[] {relationName, getName()});
        return getMboSet(relationName, rel.getDest(), rel.getSqlExpr());
    }

    /**
     * A set of every record of the object, kept under the name; its where clause is the
     * caller's to set.
     */
    public MboSetRemote getMboSet(String name, String objectName) throws MXException, RemoteException
    {
        return getMboSet(name, objectName, "");
    }

    /**
     * A set of the object related to this record by the where clause, kept under the name
     * while the where clause, filled from the record, stays the same or the set holds work
     * not saved yet.
     */
    public MboSetRemote getMboSet(String name, String objectName, String relationship) throws MXException, RemoteException
    {
        String key = name.toUpperCase();
        String where = new SqlFormat(this, relationship).format();
        MboSet set = relatedSets.get(key);
        if (set != null && (set.getRelationship().equals(where) || set.toBeSaved()))
            return set;
        set = (MboSet)getMboServer().getMboSet(objectName, getUserInfo());
        set.setOwner(this, key);
        set.setRelationship(where);
        relatedSets.put(key, set);
        return set;
    }

    /**
     * Whether a change of the record's key is handed on to the records of its related sets.
     */
    public void setPropagateKeyFlag(boolean flag)
    {
        propagateKeyFlag = flag;
    }

    public MboSetRemote getList(String attributeName) throws MXException, RemoteException
    {
        return getMboValue(attributeName).getList();
    }

    public boolean isModified()
    {
        return modified;
    }

    public boolean isModified(String attributeName) throws MXException
    {
        return getMboValue(attributeName).isModified();
    }

    public void setModified(boolean modified)
    {
        this.modified = modified;
    }

    /**
     * Called the first time a value of the record changes; marks the record to be saved.
     */
    public void modify() throws MXException, RemoteException
    {
        modified = true;
    }

    /**
     * The transaction that the set of the record saves in.
     */
    public psdi.txn.MXTransaction getMXTransaction() throws RemoteException
    {
        return thisSet.getMXTransaction();
    }

    public boolean toBeAdded()
    {
        return toBeAdded;
    }

    public boolean toBeDeleted()
    {
        return toBeDeleted;
    }

    /**
     * Whether saving has work to do for the record or a set related to it.
     */
    public boolean toBeSaved()
    {
        if (toBeAdded || toBeDeleted || modified)
            return true;
        for (MboSet set : relatedSets.values())
        {
            if (set.toBeSaved())
                return true;
        }
        return false;
    }

    public boolean isZombie()
    {
        return zombie;
    }

    public void delete() throws MXException, RemoteException
    {
        delete(0L);
    }

    /**
     * Marks the record to be deleted at the next save, once canDelete allows it; a record of a
     * read-only set refuses unless NOACCESSCHECK is given.
     */
    public void delete(long accessModifier) throws MXException, RemoteException
    {
        if ((accessModifier & NOACCESSCHECK) == 0 && isFlagSet(READONLY))
            throw new MXAccessException("access", "notdeletable", new Object[] {getName()});
        canDelete();
        toBeDeleted = true;
    }

    public void undelete() throws MXException, RemoteException
    {
        toBeDeleted = false;
    }

    /**
     * Refuses a signature option (such as DELETE) of the application that the record is worked
     * in, that of its set or else of the nearest owner's set, unless a security group of the
     * user (GROUPUSER) is granted it there (APPLICATIONAUTH); outside any application no group
     * is granted it.
     */
    public void sigOptionAccessAuthorized(String optionName) throws MXException, RemoteException
    {
        String app = null;
        for (MboRemote mbo = this; mbo != null && app == null; mbo = mbo.getOwner())
            app = mbo.getThisMboSet().getApp();
        java.sql.Connection con = getMboServer().getDBConnection(getUserInfo().getConnectionKey());
        try (java.sql.PreparedStatement ps = con.prepareStatement("select 1 from applicationauth a, groupuser g"
            + " where g.groupname = a.groupname and g.userid = ? and a.app = ? and a.optionname = ?"))
        {
            ps.setString(1, getUserInfo().getUserName());
            ps.setString(2, app == null ? null : app.toUpperCase());
            ps.setString(3, optionName.toUpperCase());
            try (java.sql.ResultSet rs = ps.executeQuery())
            {
                if (!rs.next())
                    throw new MXAccessException("access", "notauthorized", new Object[] {app, optionName});
            }
        }
        catch (java.sql.SQLException e)
        {
            throw new MXSystemException("system", "sql", e);
        }
        finally
        {
            getMboServer().freeDBConnection(getUserInfo().getConnectionKey());
        }
    }

    public long getUniqueIDValue() throws MXException
    {
        String name = getUniqueIDName();
        if (name == null)
            throw new MXApplicationException("system", "nouniqueid", new Object[] {getName()});
        return getLong(name);
    }

    public String getUniqueIDName()
    {
        return thisSet.getMboSetInfo().getUniqueIDName();
    }

    /**
     * Adds to the target set a copy of the record, with the values of the attributes that both
     * objects have, except the unique id and those that skipCopyField leaves out.
     */
    /**
     * A copy of the record added to its own set.
     */
    public MboRemote copy() throws MXException, RemoteException
    {
        return copy(thisSet);
    }

    /**
     * A new record of the set made from this one, as the user duplicates it: a copy; an object
     * that carries more with it overrides this.
     */
    public MboRemote duplicate() throws MXException, RemoteException
    {
        return copy();
    }

    public MboRemote copy(MboSetRemote target) throws MXException, RemoteException
    {
        return copy(target, NOACCESSCHECK);
    }

    /**
     * A copy of the record added to the target set, as copy(target); the flags are those of the
     * add.
     */
    public MboRemote copy(MboSetRemote target, long flags) throws MXException, RemoteException
    {
        Mbo copy = (Mbo)target.addAtEnd(flags);
        for (MboValue value : values.values())
        {
            if (value.getName().equals(getUniqueIDName()) || value.isNull() || skipCopyField(value.getMboValueInfo()))
                continue;
            if (copy.getValues().containsKey(value.getName()))
                copy.setValue(value.getName(), value.getString(), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        }
        return copy;
    }

    private Map<String, String> checkpoint;

    /**
     * Keeps the record's values as they are now, for rollbackToCheckpoint.
     */
    public void startCheckpoint() throws MXException, RemoteException
    {
        checkpoint = new LinkedHashMap<String, String>();
        for (MboValue value : values.values())
            checkpoint.put(value.getName(), value.isNull() ? null : value.getString());
    }

    /**
     * Gives the record back the values kept by startCheckpoint (nothing when none was kept).
     */
    public void rollbackToCheckpoint() throws MXException, RemoteException
    {
        if (checkpoint == null)
            return;
        for (Map.Entry<String, String> e : checkpoint.entrySet())
        {
            if (e.getValue() == null)
                setValueNull(e.getKey(), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
            else
                setValue(e.getKey(), e.getValue(), NOACCESSCHECK | NOVALIDATION_AND_NOACTION);
        }
    }
}
