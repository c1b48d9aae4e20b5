package psdi.app.report;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.AppService;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * The report service (REPORT): which reports a user may run.
 */
public class ReportService extends AppService implements ReportServiceRemote
{
    public ReportService() throws RemoteException
    {
    }

    public ReportService(MXServer mx) throws RemoteException
    {
        super(mx);
    }

    /**
     * Whether the report is registered for the application, a group of the user is granted
     * the application's RUNREPORTS option, and the report is open to all (no REPORTAUTH row),
     * granted to a group of the user, or the user's own.
     */
    public boolean canRunThisReport(UserInfo userInfo, String reportName, String appName) throws MXException, RemoteException
    {
        MboSetRemote reports = getMboSet("REPORT", userInfo);
        // The user is bound to both :3 and :4, since each placeholder takes its own value.
        SqlFormat sqf = new SqlFormat(userInfo, "reportname = :1 and appname = :2"
            + " and (not exists (select 1 from reportauth r where r.reportnum = report.reportnum)"
            + " or exists (select 1 from reportauth r, groupuser g where r.reportnum = report.reportnum"
            + " and r.groupname = g.groupname and g.userid = :3) or report.userid = :4)");
        sqf.setObject(1, "REPORT", "REPORTNAME", reportName);
        sqf.setObject(2, "REPORT", "APPNAME", appName);
        sqf.setObject(3, "MAXUSER", "USERID", userInfo.getUserName());
        sqf.setObject(4, "MAXUSER", "USERID", userInfo.getUserName());
        reports.setWhere(sqf.format());
        // The set is closed once emptiness is known. The option check runs only in Java, on the
        // user's profile.
        boolean registered = !reports.isEmpty();
        reports.close();
        // A report that is registered but whose application lacks RUNREPORTS for the user gives
        // false.
        return registered && getProfile(userInfo).getAppOptions(appName).contains("RUNREPORTS");
    }

    /**
     * The reports that the user may run: those of an application where a group of the user is
     * granted RUNREPORTS, and that are open to all (no REPORTAUTH row), granted to a group of
     * the user, or the user's own.
     */
    public MboSetRemote getAccessibleReports(UserInfo userInfo) throws MXException, RemoteException
    {
        MboSetRemote reports = getMboSet("REPORT", userInfo);
        // Here RUNREPORTS is checked in SQL per report's application, through the user's groups.
        SqlFormat sqf = new SqlFormat(userInfo, "exists (select 1 from applicationauth a, groupuser g where a.groupname = g.groupname"
            + " and g.userid = :1 and a.app = report.appname and a.optionname = 'RUNREPORTS')"
            + " and (not exists (select 1 from reportauth r where r.reportnum = report.reportnum)"
            + " or exists (select 1 from reportauth r, groupuser g where r.reportnum = report.reportnum"
            + " and r.groupname = g.groupname and g.userid = :2) or report.userid = :3)");
        sqf.setObject(1, "MAXUSER", "USERID", userInfo.getUserName());
        sqf.setObject(2, "MAXUSER", "USERID", userInfo.getUserName());
        sqf.setObject(3, "MAXUSER", "USERID", userInfo.getUserName());
        reports.setWhere(sqf.format());
        // Reports are grouped by application, then by number.
        reports.setOrderBy("appname, reportnum");
        // reset makes the new where clause and order take effect before the set is returned.
        reports.reset();
        return reports;
    }
}
