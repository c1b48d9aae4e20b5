package psdi.app.report;

import java.rmi.RemoteException;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.security.UserInfo;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * Helpers of reports.
 */
public class ReportUtil
{
    /**
     * Makes the times of each day (1 to 7) when the report may be scheduled (REPORTPROCSCHED)
     * anew: the day, 00:00 to 24:00, less the times reserved for running it (REPORTPROCRESERVE,
     * STARTRESERVE to ENDRESERVE, as HH:MM).
     */
    public static void resetScheduleAvailability(String appName, String reportName, UserInfo userInfo) throws MXException, RemoteException
    {
        MXServer server = MXServer.getMXServer();
        MboSetRemote sched = server.getMboSet("REPORTPROCSCHED", userInfo);
        SqlFormat sqf = new SqlFormat("reportname = :1 and appname = :2");
        sqf.setObject(1, "REPORTPROCSCHED", "REPORTNAME", reportName);
        sqf.setObject(2, "REPORTPROCSCHED", "APPNAME", appName);
        sched.setWhere(sqf.format());
        sched.deleteAll(MboConstants.NOACCESSCHECK);
        sched.save();

        MboSetRemote reserve = server.getMboSet("REPORTPROCRESERVE", userInfo);
        SqlFormat rsqf = new SqlFormat("reportname = :1 and appname = :2");
        rsqf.setObject(1, "REPORTPROCRESERVE", "REPORTNAME", reportName);
        rsqf.setObject(2, "REPORTPROCRESERVE", "APPNAME", appName);
        reserve.setWhere(rsqf.format());
        reserve.setOrderBy("daynum, startreserve");
        reserve.reset();
        for (int day = 1; day <= 7; day++)
        {
            String free = "00:00";
            MboRemote r;
            for (int i = 0; (r = reserve.getMbo(i)) != null; i++)
            {
                if (r.getInt("daynum") != day)
                    continue;
                if (r.getString("startreserve").compareTo(free) > 0)
                    addWindow(sched, reportName, appName, day, free, r.getString("startreserve"));
                if (r.getString("endreserve").compareTo(free) > 0)
                    free = r.getString("endreserve");
            }
            if (free.compareTo("24:00") < 0)
                addWindow(sched, reportName, appName, day, free, "24:00");
        }
        sched.save();
    }

    private static void addWindow(MboSetRemote sched, String reportName, String appName, int day, String start, String end)
        throws MXException, RemoteException
    {
        MboRemote window = sched.add(MboConstants.NOACCESSCHECK);
        window.setValue("reportname", reportName, MboConstants.NOACCESSCHECK);
        window.setValue("appname", appName, MboConstants.NOACCESSCHECK);
        window.setValue("day", day, MboConstants.NOACCESSCHECK);
        window.setValue("startschedulable", start, MboConstants.NOACCESSCHECK);
        window.setValue("endschedulable", end, MboConstants.NOACCESSCHECK);
    }
}
