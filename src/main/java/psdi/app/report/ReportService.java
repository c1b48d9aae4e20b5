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
     * Whether the report is registered for the application and a group of the user is granted
     * the application's RUNREPORTS option.
     */
    public boolean canRunThisReport(UserInfo userInfo, String reportName, String appName) throws MXException, RemoteException
    {
        MboSetRemote reports = getMboSet("REPORT", userInfo);
        SqlFormat sqf = new SqlFormat(userInfo, "reportname = :1 and appname = :2");
        sqf.setObject(1, "REPORT", "REPORTNAME", reportName);
        sqf.setObject(2, "REPORT", "APPNAME", appName);
        reports.setWhere(sqf.format());
        boolean registered = !reports.isEmpty();
        reports.close();
        return registered && getProfile(userInfo).getAppOptions(appName).contains("RUNREPORTS");
    }
}
