package psdi.app.report;

import com.ibm.tivoli.maximo.report.birt.admin.ReportAdminServiceRemote;
import com.ibm.tivoli.maximo.report.birt.runtime.ReportParameterData;

import java.rmi.RemoteException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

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
 * PDF as an output of that user (REPORTOUTPUT, its content in REPORTOUTPUTCNT). The run waits
 * while a time reserved for running the report holds the time (outside its processing windows).
 */
public class ReportScheduleCronTask implements CronTaskManager.CronTask
{
    public void run(MboRemote instance) throws MXException, RemoteException
    {
        MXServer server = MXServer.getMXServer();
        Date now = server.getDate();
        MboSetRemote scheds = instance.getMboSet("REPORTSCHED");
        MboRemote sched = scheds.getMbo(0);
        // With no schedule, interval stays 0, and the guard below returns before sched is used.
        long interval = sched == null ? 0 : ReportScheduleCommonBean.intervalMillis(sched.getString("schedule"));
        // If interval is 0 or less, the loop below would never end, so such a schedule never runs.
        if (interval <= 0 || sched.isNull("nextruntime") || sched.getDate("nextruntime").after(now) || !inProcessingWindow(sched, now))
            return;
        long next = sched.getDate("nextruntime").getTime();
        // Missed runs are not made up. For example, with next at 08:00, a 1 h interval and now at
        // 10:30, next becomes 11:00.
        while (next <= now.getTime())
            next += interval;
        sched.setValue("nextruntime", new Date(next), MboConstants.NOACCESSCHECK);
        // The schedule is saved before the report runs, so a run that throws still leaves it moved
        // on.
        scheds.save();

        ReportParameterData data = new ReportParameterData();
        // For example, "a=1||b=x=y" gives a=1 and b=x=y. Entries with no '=', or with '=' first,
        // are skipped.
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
        // The content carries the output's JOBNUM, read after add.
        content.setValue("jobnum", output.getLong("jobnum"), MboConstants.NOACCESSCHECK);
        // For example, "wo.rptdesign" becomes the file name "wo". Any other name is kept whole.
        content.setValue("filename", reportName.replaceFirst("\\.rptdesign$", ""), MboConstants.NOACCESSCHECK);
        content.setValue("filetype", ReportConstants.EmailFileTypes.PDF.name(), MboConstants.NOACCESSCHECK);
        content.setValue("content", pdf, MboConstants.NOACCESSCHECK);
        outputs.save();
    }

    /**
     * Whether the report may run at the time: none of the times reserved for running it
     * (REPORTPROCRESERVE, as saved: day DAYNUM, 1 Sunday to 7 Saturday, STARTRESERVE to
     * ENDRESERVE as HH:MM) holds the time, each read in its own time zone (TIMEZONE, or the
     * server's).
     */
    private static boolean inProcessingWindow(MboRemote sched, Date now) throws MXException, RemoteException
    {
        MboSetRemote reserved = sched.getMboSet("REPORTPROCRESERVE");
        MboRemote r;
        for (int i = 0; (r = reserved.getMbo(i)) != null; i++)
        {
            // An ID that TimeZone does not know reads as GMT.
            Calendar cal = Calendar.getInstance(r.isNull("timezone") ? TimeZone.getDefault() : TimeZone.getTimeZone(r.getString("timezone")));
            cal.setTime(now);
            String time = String.format("%02d:%02d", cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            // HH:MM is zero-padded, so the strings compare in time order. The start is included
            // and the end is not. With 01:00 to 03:00 reserved, 01:00 waits and 03:00 runs.
            if (r.getInt("daynum") == cal.get(Calendar.DAY_OF_WEEK) && r.getString("startreserve").compareTo(time) <= 0
                && r.getString("endreserve").compareTo(time) > 0)
                return false;
        }
        // With no reserved times, the report may always run.
        return true;
    }
}
