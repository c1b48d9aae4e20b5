package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The failure report of a record (FAILUREREPORT): the failure codes reported for it, one row a
 * level of its failure class's hierarchy (PROBLEM, CAUSE, REMEDY).
 */
public class FailureReportSet extends MboSet implements FailureReportSetRemote
{
    public FailureReportSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        // Every record of the set is a FailureReport, so add fills TICKETID from a ticket owner.
        return new FailureReport(ms);
    }

    /**
     * Whether the report is complete: a remedy, the last level, has been reported.
     */
    public boolean isComplete() throws MXException, RemoteException
    {
        MboRemote row;
        for (int i = 0; (row = getMbo(i)) != null; i++)
        {
            // Rows marked for deletion do not count, and the type is translated so that a synonym
            // of REMEDY counts. An empty set is not complete.
            if (!row.toBeDeleted() && "REMEDY".equals(getTranslator().toInternalString("FAILURETYPE", row.getString("type"), row)))
                return true;
        }
        return false;
    }
}
