/*
 * Backs the report-schedule confirmation dialog. On initialization it narrows the bean's report
 * schedule set to the records whose cron task name and instance name match the two values stored
 * on the app, and each action then works on that filtered set. Deleting removes the record at
 * index 0, saves, and cancels the confirmation dialog (and the detail dialog first if it is the
 * current page). Saving runs fixReportSchedule and verifyReportSchedule on every record, marks
 * each one modified, saves, and then cancels the confirmation dialog.
 */
package psdi.webclient.beans.report;

import java.rmi.RemoteException;
import java.sql.SQLException;

import psdi.app.report.ReportSched;
import psdi.app.report.ReportSchedRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.controller.ControlInstance;
import psdi.webclient.system.controller.Utility;
import psdi.webclient.system.controller.WebClientEvent;

public class SchedConfirmBean extends ReportScheduleCommonBean
{

    protected void initialize() throws MXException, RemoteException
    {
        super.initialize();
        app.put("emailAddressList", "emailusers");
        MboSetRemote reportSchedSet = getMboSet();
        // Both values are bound as SqlFormat parameters typed by the REPORTSCHED attributes rather
        // than concatenated into the clause; toString throws a NullPointerException if either app
        // value is absent.
        SqlFormat sqf = new SqlFormat(reportSchedSet.getUserInfo(), "crontaskname=:1 and instancename=:2");
        sqf.setObject(1, "REPORTSCHED", "CRONTASKNAME", app.get("SchedReportCronTaskName").toString());
        sqf.setObject(2, "REPORTSCHED", "INSTANCENAME", app.get("SchedReportInstanceName").toString());
        reportSchedSet.setWhere(sqf.format());
        // reset re-runs the query with the new where clause, and fireDataChangedEvent then
        // refreshes the controls bound to this bean.
        reportSchedSet.reset();
        fireDataChangedEvent();
    }

    public int scheduledetail() throws MXException, RemoteException, SQLException
    {
        String pageName = "viewschconf";
        ControlInstance lookup = clientSession.findDialog(pageName);
        // A missing dialog only raises the nodialog message box; execution still goes on to
        // loadDialog.
        if (lookup == null)
        {
            String params1[] = {
                pageName
            };
            Utility.showMessageBox(clientSession.getCurrentEvent(), "reports", "nodialog", params1);
        }
        clientSession.loadDialog(pageName);
        return 1;
    }

    public int deleteschedule() throws MXException, RemoteException, SQLException
    {
        MboSetRemote reportSchedSet = getMboSet();
        // Takes the record at index 0 of the set filtered in initialize.
        ReportSchedRemote reportSched = (ReportSchedRemote)reportSchedSet.getMbo(0);
        ((ReportSched)reportSched).setCronTaskMgrCalledDelete(false);
        // The deletion is persisted only by the save call that follows.
        reportSched.delete(2L);
        reportSchedSet.save();
        // When the detail dialog opened by scheduledetail is on top, it is cancelled before the
        // confirmation dialog.
        if (app.getCurrentPageId().equals("viewschconf"))
        {
            clientSession.handleEvent(new WebClientEvent("dialogcancel", "viewschconf", null, clientSession));
        }
        clientSession.handleEvent(new WebClientEvent("dialogcancel", "birtschedconf", null, clientSession));
        return 1;
    }

    public synchronized void save() throws MXException
    {
        try {
            MboSetRemote reportSchedSet = getMboSet();
            MboRemote reportSched = null;
            // Walks the set until getMbo returns null; setModified(true) makes super.save write
            // each record even when no field changed.
            for (int i = 0; (reportSched = reportSchedSet.getMbo(i)) != null; i++) {
                fixReportSchedule(reportSched);
                verifyReportSchedule(reportSched);
                reportSched.setModified(true);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
            // A remote failure is rethrown as errorwhilesaving, so super.save is never reached.
            throw new MXApplicationException("reports", "errorwhilesaving", e);
        }
        super.save();
        // Reached only if super.save did not throw, so the dialog stays open after a failed save.
        clientSession.handleEvent(new WebClientEvent("dialogcancel", "birtschedconf", null, clientSession));
    }
}
