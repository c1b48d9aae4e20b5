package psdi.common.asyncjob;

import java.rmi.RemoteException;
import java.util.Enumeration;

import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValueInfo;
import psdi.mbo.NonPersistentMboSet;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The parameters of a job that runs apart from the user's request: execute queues the job
 * (ASYNCJOBQUEUE) with the parameter record's values as its runtime parameters (ASYNCJOBPARAM),
 * for the handler class that the subclass names; an immediate job starts at once.
 */
public abstract class AsyncJobSubmitter extends NonPersistentMboSet
{
    public AsyncJobSubmitter(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * The class, an AsyncJobHandler, that runs the job.
     */
    public abstract String getAsyncJobHandlerClassName();

    /**
     * The where clause that picks the records that the job works on.
     */
    public abstract String getCompleteWhereClause();

    /**
     * The object whose records the job works on.
     */
    public abstract String getObjectName();

    /**
     * Stored as the queued job's JOBNAME.
     */
    public abstract String getJobName();

    /**
     * Stored as the queued job's DESCRIPTION.
     */
    public abstract String getDescription();

    /**
     * Whether the job starts as soon as it is queued.
     */
    public boolean isImmediate() throws MXException, RemoteException
    {
        return false;
    }

    /**
     * Changes the defaults of the queued job before it is saved.
     */
    public void overwriteJobDefault(MboRemote queue) throws MXException, RemoteException
    {
    }

    /**
     * Queues the job with the values of the first record as its runtime parameters, and starts
     * it where it is immediate.
     */
    public void execute() throws MXException, RemoteException
    {
        MboSetRemote queueSet = getMboServer().getMboSet("ASYNCJOBQUEUE", getUserInfo());
        MboRemote queue = queueSet.add(NOACCESSCHECK);
        // The queue record's unique id doubles as the job number, so every parameter row and the
        // start call name the job by the same value.
        String jobNum = String.valueOf(queue.getUniqueIDValue());
        queue.setValue("jobnum", jobNum, NOACCESSCHECK);
        queue.setValue("jobname", getJobName(), NOACCESSCHECK);
        queue.setValue("objectname", getObjectName(), NOACCESSCHECK);
        queue.setValue("description", getDescription(), NOACCESSCHECK);
        queue.setValue("handlerclass", getAsyncJobHandlerClassName(), NOACCESSCHECK);
        queue.setValue("whereclause", getCompleteWhereClause(), NOACCESSCHECK);
        queue.setValue("userid", getUserInfo().getUserName(), NOACCESSCHECK);
        queue.setValue("status", AsyncJobHandler.QUEUED, NOACCESSCHECK);
        queue.setValue("queuedate", MXServer.getMXServer().getDate(), NOACCESSCHECK);
        // Runs after the defaults are set and before the parameters are added, so a subclass can
        // replace any value set above.
        overwriteJobDefault(queue);
        // Only the first record supplies parameters; where the set is empty, the job is queued
        // with no parameter rows.
        MboRemote parameters = getMbo(0);
        MboSetRemote paramSet = queue.getMboSet("ASYNCJOBPARAM");
        Enumeration<MboValueInfo> e = getMboSetInfo().getMboValuesInfo();
        while (parameters != null && e.hasMoreElements())
        {
            MboValueInfo vi = e.nextElement();
            // A null attribute adds no parameter row, so the handler finds it absent rather than
            // empty.
            if (parameters.isNull(vi.getName()))
                continue;
            MboRemote param = paramSet.addAtEnd(NOACCESSCHECK);
            param.setValue("jobnum", jobNum, NOACCESSCHECK);
            param.setValue("paramname", vi.getName(), NOACCESSCHECK);
            param.setValue("maxtype", vi.getMaxType(), NOACCESSCHECK);
            param.setValue("paramvalue", parameters.getString(vi.getName()), NOACCESSCHECK);
        }
        // The job is saved before it is started, since start is given only the job number to find
        // it by.
        queueSet.save();
        if (isImmediate())
            AsyncJobHandler.start(MXServer.getMXServer(), jobNum, getUserInfo());
    }
}
