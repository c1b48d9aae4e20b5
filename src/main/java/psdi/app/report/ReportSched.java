package psdi.app.report;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboConstants;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A schedule of a report (REPORTSCHED): the cron task instance (CRONTASKINSTANCE) that runs the
 * report with its parameters. A schedule that a user deletes takes its cron task instance with
 * it; one that the cron task manager deletes (after the instance ended) leaves the instance to
 * the manager.
 */
public class ReportSched extends Mbo implements ReportSchedRemote
{
    /**
     * This is false until the cron task manager sets it, so a delete by a user takes the instance
     * with it.
     */
    private boolean cronTaskMgrCalledDelete = false;

    public ReportSched(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Call this before delete. The flag is read only there.
     */
    public void setCronTaskMgrCalledDelete(boolean calledByCronTaskMgr)
    {
        cronTaskMgrCalledDelete = calledByCronTaskMgr;
    }

    public void delete(long accessModifier) throws MXException, RemoteException
    {
        super.delete(accessModifier);
        // The schedule is marked first, then its instances. The flag decides only whether the
        // instances go too.
        if (!cronTaskMgrCalledDelete)
            getMboSet("CRONTASKINSTANCE").deleteAll(MboConstants.NOACCESSCHECK);
    }

    public void undelete() throws MXException, RemoteException
    {
        super.undelete();
        // Undelete restores the instances whatever the flag was.
        MboSetRemote instances = getMboSet("CRONTASKINSTANCE");
        instances.undeleteAll();
    }
}
