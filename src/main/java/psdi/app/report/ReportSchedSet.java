/*
 * Holds report schedule records, each built by getMboInstance as a ReportSched. Deleting one also
 * deletes its cron task instances unless the cron task manager flagged the delete.
 */
package psdi.app.report;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The schedules of reports (REPORTSCHED).
 */
public class ReportSchedSet extends MboSet
{
    public ReportSchedSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new ReportSched(ms);
    }
}
