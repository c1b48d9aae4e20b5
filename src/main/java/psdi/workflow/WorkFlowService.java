package psdi.workflow;

import java.rmi.RemoteException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.MXSystemException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;

/**
 * The workflow service (MAXSERVICE WORKFLOW): the service of the workflow objects. It starts the
 * enabled revision of a process on a record, completes assignments, and evaluates the conditions
 * of nodes, actions and assignments against the record under workflow control.
 */
public class WorkFlowService extends AppService implements WorkFlowServiceRemote
{
    /**
     * One logger for the whole service, handed to every caller by getWFLogger.
     */
    private static final MXLogger WFLOGGER = MXLoggerFactory.getLogger("maximo.service.WORKFLOW");

    public WorkFlowService(MXServer mxServer) throws RemoteException
    {
        super(mxServer);
    }

    public MXLogger getWFLogger()
    {
        return WFLOGGER;
    }

    /**
     * The cache of the objects that processes are written for, kept by the server once asked for.
     */
    public WorkflowCache getWorkflowCache() throws MXException, RemoteException
    {
        // The server keeps the cache under WFMBONAME. The first caller to find none makes it and
        // registers it.
        WorkflowCache cache = (WorkflowCache) getMXServer().getFromMaximoCache(WorkflowCache.WFMBONAME);
        if (cache == null)
        {
            cache = new WorkflowCache();
            getMXServer().addToMaximoCache(WorkflowCache.WFMBONAME, cache);
        }
        return cache;
    }

    /**
     * The application whose main table is the object (MAXAPPS.MAINTBNAME), or null.
     */
    public String getDefaultAppForObject(UserInfo userInfo, String objectName) throws MXException, RemoteException
    {
        // The connection is freed in finally, whether the query succeeds or fails.
        Connection con = getDBConnection(userInfo.getConnectionKey());
        // Ordered by app, so where several applications share the main table, the first app by
        // name is returned.
        try (PreparedStatement ps = con.prepareStatement("select app from maxapps where maintbname = ? order by app"))
        {
            // Main table names are compared in upper case. A null object name binds null, and "=
            // null" matches no row in SQL.
            ps.setString(1, objectName == null ? null : objectName.toUpperCase());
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
            freeDBConnection(userInfo.getConnectionKey());
        }
    }

    /**
     * Starts the highest enabled revision of the process on the record, which must be saved and
     * of the process's object, and saves the running instance with its first steps.
     */
    public WFInstanceRemote initiateWorkflow(String processName, MboRemote target) throws MXException, RemoteException
    {
        // Refuses a record of an object that no process is written for, before any query is made.
        if (!getWorkflowCache().isAffected(target.getName()))
            throw new MXApplicationException("workflow", "NoProcessForObject", new Object[] {target.getName()});
        MboSetRemote processes = getMboSet("WFPROCESS", target.getUserInfo());
        // Only enabled revisions of this process, on the record's own object, qualify.
        SqlFormat sqf = new SqlFormat("processname = :1 and objectname = :2 and enabled = 1");
        sqf.setString(1, processName);
        sqf.setString(2, target.getName());
        processes.setWhere(sqf.format());
        // Highest revision first, so getMbo(0) is the revision that starts. It is null when no
        // revision is enabled.
        processes.setOrderBy("processrev desc");
        WFProcess process = (WFProcess) processes.getMbo(0);
        if (process == null)
            throw new MXApplicationException("workflow", "NoEnabledProcess", new Object[] {processName, target.getName()});
        MboSetRemote instances = getMboSet("WFINSTANCE", target.getUserInfo());
        // The instance is saved with its set only after initiate, so it and its first steps are
        // written in one save.
        WFInstance instance = (WFInstance) instances.add();
        getWFLogger().info("Starting workflow process " + processName + " on " + target.getName() + " " + target.getUniqueIDValue());
        instance.initiate(process, target);
        instances.save();
        return instance;
    }

    /**
     * Completes the active assignment along the action of its task, and saves what follows.
     */
    public void completeWorkflowAssignment(int assignId, int actionId, String memo, UserInfo userInfo)
        throws MXException, RemoteException
    {
        MboSetRemote instances = getMboSet("WFINSTANCE", userInfo);
        // Finds the instance through the assignment. An assignment of an inactive instance finds
        // none, and the call is refused.
        SqlFormat sqf = new SqlFormat("active = 1 and wfid in (select wfid from wfassignment where assignid = :1)");
        sqf.setInt(1, assignId);
        instances.setWhere(sqf.format());
        // Only the first matching instance is taken.
        WFInstance instance = (WFInstance) instances.getMbo(0);
        if (instance == null)
            throw new MXApplicationException("workflow", "AssignmentNotActive", new Object[] {assignId});
        instance.completeAssignment(assignId, actionId, memo);
        // Saves the instance set with everything that completing the assignment changed.
        instances.save();
    }

    /**
     * Checks a condition of a process record: the class named in the class attribute must be a
     * WFCustomCondition, and the where clause of the condition attribute must be valid SQL on
     * the table of the process's object.
     */
    public void validateCondition(MboRemote mbo, String classAttribute, String conditionAttribute) throws MXException, RemoteException
    {
        // The class is checked by making one. An unknown class, or one that is not a
        // WFCustomCondition, throws InvalidConditionClass.
        if (!mbo.isNull(classAttribute))
            newCondition(mbo.getString(classAttribute));
        if (mbo.isNull(conditionAttribute))
            return;
        // The record's own process, found by its PROCESSNAME and PROCESSREV, gives the object, and
        // so the table the clause runs against.
        MboRemote process = ((Mbo) mbo).getMboSet("$wfprocess", "WFPROCESS", "processname = :processname and processrev = :processrev").getMbo(0);
        if (process == null)
            throw new MXApplicationException("workflow", "NoProcess", new Object[] {mbo.getString("PROCESSNAME")});
        String table = getMaximoDD().getMboSetInfo(process.getString("OBJECTNAME")).getEntityName();
        // Binds to the record's attributes are checked as nulls: no row is read.
        String where = mbo.getString(conditionAttribute).replaceAll(":[A-Za-z_][A-Za-z0-9_]*", "null");
        Connection con = getDBConnection(mbo.getUserInfo().getConnectionKey());
        // 1 = 0 keeps the query from returning a row while the database still parses the clause.
        // For example, "status = :status" is checked as "status = null".
        try (PreparedStatement ps = con.prepareStatement("select count(*) from " + table + " where (" + where + ") and 1 = 0"))
        {
            ps.executeQuery().close();
        }
        catch (SQLException e)
        {
            // Any SQL error is reported as an invalid condition, with the condition's text.
            throw new MXApplicationException("workflow", "InvalidCondition", new Object[] {mbo.getString(conditionAttribute)}, e);
        }
        finally
        {
            freeDBConnection(mbo.getUserInfo().getConnectionKey());
        }
    }

    /**
     * Whether the condition holds for the target record: the condition class decides where one
     * is given; else the where clause, its :attribute binds filled from the target, must find the
     * target's row. No condition holds always.
     */
    public boolean evaluateCondition(MboRemote source, String conditionClass, String condition, MboRemote target)
        throws MXException, RemoteException
    {
        // A blank class name counts as none. A given class wins over the where clause.
        if (conditionClass != null && !conditionClass.trim().isEmpty())
            return newCondition(conditionClass).evaluateCondition(target, source);
        // A null or blank condition holds.
        if (condition == null || condition.trim().isEmpty())
            return true;
        String table = getMaximoDD().getMboSetInfo(target.getName()).getEntityName();
        // The unique id limits the count to the target's own row. The parentheses keep an "or" in
        // the condition from widening the match beyond that row.
        String sql = "select count(*) from " + table + " where " + target.getUniqueIDName() + " = ? and ("
            + new SqlFormat(target, condition).format() + ")";
        Connection con = getDBConnection(target.getUserInfo().getConnectionKey());
        try (PreparedStatement ps = con.prepareStatement(sql))
        {
            // The target's unique id fills the one "?" of the statement.
            ps.setLong(1, target.getUniqueIDValue());
            try (ResultSet rs = ps.executeQuery())
            {
                // count(*) always returns one row, so the result of next() is not tested.
                rs.next();
                boolean holds = rs.getInt(1) > 0;
                getWFLogger().debug("Condition " + condition + " on " + target.getName() + ": " + holds);
                return holds;
            }
        }
        catch (SQLException e)
        {
            throw new MXApplicationException("workflow", "InvalidCondition", new Object[] {condition}, e);
        }
        finally
        {
            // Freed in finally, on success and on SQL failure alike.
            freeDBConnection(target.getUserInfo().getConnectionKey());
        }
    }

    private WFCustomCondition newCondition(String className) throws MXException
    {
        try
        {
            // The name is trimmed, and the class needs a public no-argument constructor.
            return (WFCustomCondition) Class.forName(className.trim()).getConstructor().newInstance();
        }
        catch (ReflectiveOperationException | ClassCastException e)
        {
            // Any reflection failure or wrong type becomes InvalidConditionClass, with the name as
            // it was given.
            throw new MXApplicationException("workflow", "InvalidConditionClass", new Object[] {className}, e);
        }
    }
}
