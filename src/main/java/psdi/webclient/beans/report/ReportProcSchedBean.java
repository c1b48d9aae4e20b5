/*
 * Shows the processing schedule windows of the report chosen in the application. initialize first
 * has ReportUtil reset schedule availability for the report and application held in the app's
 * values. It then filters REPORTPROCSCHED by the same two keys, ordered by day and start time.
 */
package psdi.webclient.beans.report;

import java.rmi.RemoteException;

import psdi.app.report.ReportUtil;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;
import psdi.util.logging.MXLoggerFactory;
import psdi.webclient.system.beans.DataBean;

public class ReportProcSchedBean
    extends DataBean {
    MXLogger myLogger = MXLoggerFactory.getLogger("maximo.application.REPORT");

    public void initialize() throws MXException, RemoteException {
        super.initialize();

        String appname=(String)app.get("appname");
        String reportname=(String)app.get("reportname");
        // The reset runs before the set is filtered and fetched, so the rows read afterwards
        // reflect it.
        ReportUtil.resetScheduleAvailability(appname, reportname, clientSession.getMXSession().getUserInfo());
        MboSetRemote reportProcSchedSet = getMboSet();

        SqlFormat sqf = new SqlFormat("reportname =:1 and appname =:2");
        sqf.setObject(1, "REPORTPROCSCHED", "REPORTNAME", reportname);
        sqf.setObject(2, "REPORTPROCSCHED", "APPNAME", appname);
        reportProcSchedSet.setWhere(sqf.format());
        reportProcSchedSet.setOrderBy("appname, reportname, day, startschedulable");
        reportProcSchedSet.reset();
    }
}
