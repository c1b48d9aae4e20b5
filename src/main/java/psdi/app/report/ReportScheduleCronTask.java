package psdi.app.report;

import com.ibm.tivoli.maximo.report.birt.admin.ReportAdminServiceRemote;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportParameterData;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.security.SecurityServiceRemote;
import psdi.security.UserInfo;
import psdi.server.CronTaskManager;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.beans.report.ReportScheduleCommonBean;

/**
 * The cron task REPORTSCHEDULE: once the next run of the instance's schedule (REPORTSCHED,
 * NEXTRUNTIME) has come, moves it on by the schedule's interval, runs the report as the instance's
 * run-as user with the schedule's parameters (PARAMSTRING, name=value joined by ||) and keeps the
 * PDF as an output of that user (REPORTOUTPUT, its content in REPORTOUTPUTCNT). A report with
 * processing windows (REPORTPROCSCHED: the times of a day, 1 Sunday to 7 Saturday, it may be
 * scheduled, outside those reserved) waits for one to hold the time.
 */
public class ReportScheduleCronTask implements CronTaskManager.CronTask
{
    public void run(MboRemote instance) throws MXException, RemoteException
    {
        MXServer server = MXServer.getMXServer();
        Date now = server.getDate();
        MboSetRemote scheds = instance.getMboSet("REPORTSCHED");
        MboRemote sched = scheds.getMbo(0);
        long interval = sched == null ? 0 : ReportScheduleCommonBean.intervalMillis(sched.getString("schedule"));
        if (interval <= 0 || sched.isNull("nextruntime") || sched.getDate("nextruntime").after(now) || !inProcessingWindow(sched, now))
            return;
        long next = sched.getDate("nextruntime").getTime();
        while (next <= now.getTime())
            next += interval;
        sched.setValue("nextruntime", new Date(next), MboConstants.NOACCESSCHECK);
        scheds.save();

        ReportParameterData data = new ReportParameterData();
        for (String param : sched.getString("paramstring").split("\\|\\|"))
            if (param.indexOf('=') > 0)
                data.addParameter(param.substring(0, param.indexOf('=')), param.substring(param.indexOf('=') + 1));
        UserInfo runAs = ((SecurityServiceRemote) server.lookup("SECURITY")).getUserInfo(instance.getString("runasuserid"));
        String reportName = sched.getString("reportname");
        byte[] pdf = ((ReportAdminServiceRemote) server.lookup("BIRTREPORT")).runReport(runAs, reportName,
            sched.getString("appname"), data, reportName + ".pdf", "pdf");

        MboSetRemote outputs = server.getMboSet("REPORTOUTPUT", server.getSystemUserInfo());
        MboRemote output = outputs.add(MboConstants.NOACCESSCHECK);
        output.setValue("userid", runAs.getUserName(), MboConstants.NOACCESSCHECK);
        output.setValue("reportname", reportName, MboConstants.NOACCESSCHECK);
        output.setValue("appname", sched.getString("appname"), MboConstants.NOACCESSCHECK);
        output.setValue("runtime", now, MboConstants.NOACCESSCHECK);
        MboRemote content = output.getMboSet("REPORTOUTPUTCNT").add(MboConstants.NOACCESSCHECK);
        content.setValue("jobnum", output.getLong("jobnum"), MboConstants.NOACCESSCHECK);
        content.setValue("filename", reportName.replaceFirst("\\.rptdesign$", ""), MboConstants.NOACCESSCHECK);
        content.setValue("filetype", ReportConstants.EmailFileTypes.PDF.name(), MboConstants.NOACCESSCHECK);
        content.setValue("content", pdf, MboConstants.NOACCESSCHECK);
        outputs.save();
    }

    /**
     * Whether the report may run at the time: it has no processing windows, or one of the day
     * holds the time (STARTSCHEDULABLE to ENDSCHEDULABLE, as HH:MM).
     */
    private static boolean inProcessingWindow(MboRemote sched, Date now) throws MXException, RemoteException
    {
        MboSetRemote windows = sched.getMboSet("REPORTPROCSCHED");
        if (windows.isEmpty())
            return true;
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        String time = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        MboRemote window;
        for (int i = 0; (window = windows.getMbo(i)) != null; i++)
            if (window.getInt("day") == cal.get(Calendar.DAY_OF_WEEK) && window.getString("startschedulable").compareTo(time) <= 0
                && window.getString("endschedulable").compareTo(time) > 0)
                return true;
        return false;
    }
}
