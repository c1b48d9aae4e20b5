/*
 * Exercises report scheduling end to end against a server started once per class. scheduleDue
 * writes a REPORTSCHED row and its CRONTASKINSTANCE child with a next run time already past, a
 * fresh CronTaskManager runs due tasks, and the tests read back REPORTSCHED.nextruntime and
 * REPORTOUTPUT rows through mboSet. Reservations in REPORTPROCRESERVE, entered directly or through
 * the report application's processing dialog, are expected to hold the run back and leave
 * nextruntime unchanged. Downloads go through the browser session, and a second user's access is
 * granted by a direct insert into reportoutputauth.
 */
package psdi.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;

import psdi.app.report.ReportUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The cron task manager runs a report's schedule whose time has come (REPORTSCHEDULE) and keeps its
 * output, which its owner downloads from the report output application (repoutput, /downloadoutput);
 * while a time reserved for the report holds, read in its own time zone, the run waits; a user
 * neither owning nor granted an output is not given it, nor the application with no output.
 */
public class CronTaskManagerTest
{
    private final WebClientBrowser browser = new WebClientBrowser();

    @BeforeClass
    public static void startServer() throws Exception
    {
        WebClientBrowser.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        WebClientBrowser.stopServer();
    }

    /** A daily schedule of the ASSET report for maxadmin, due a minute ago: its REPORTSCHED where clause. */
    private static String scheduleDue(String reportName, String paramString) throws Exception
    {
        // The where clause 1=0 gives an empty set that is used only to add a new row.
        MboSetRemote scheds = mboSet("REPORTSCHED", "1=0");
        MboRemote sched = scheds.add();
        // The instance name comes from the new row's unique id so each call gets its own cron task
        // instance; an id of 57 gives test_57, and the returned where clause selects that
        // schedule.
        String instanceName = "test_" + sched.getUniqueIDValue();
        sched.setValue("crontaskname", "REPORTSCHEDULE");
        sched.setValue("instancename", instanceName);
        sched.setValue("userid", "MAXADMIN");
        sched.setValue("reportname", reportName);
        sched.setValue("appname", "ASSET");
        sched.setValue("schedule", "1d");
        sched.setValue("paramstring", paramString);
        // One minute (60000 ms) before the server's clock, so the schedule is already due when
        // runDueTasks is called.
        sched.setValue("nextruntime", new Date(MXServer.getMXServer().getDate().getTime() - 60000L));
        // The instance is added through the schedule's CRONTASKINSTANCE relation and repeats its
        // cron task name, instance name and 1d schedule; scheds.save() writes both rows together.
        MboRemote instance = sched.getMboSet("CRONTASKINSTANCE").add();
        instance.setValue("crontaskname", "REPORTSCHEDULE");
        instance.setValue("instancename", instanceName);
        instance.setValue("schedule", "1d");
        instance.setValue("runasuserid", "MAXADMIN");
        instance.setValue("active", true);
        scheds.save();
        return "instancename = '" + instanceName + "'";
    }

    @Test
    public void dueScheduleIsRunAndItsOutputDownloadedByItsOwner() throws Exception
    {
        // The paramstring limits the report to asset MOTOR400, which the PDF text check below
        // relies on.
        String sched = scheduleDue("asset_list.rptdesign", "assetnum=MOTOR400");
        // A new manager on the running server picks up the schedule just saved.
        new CronTaskManager(MXServer.getMXServer()).runDueTasks();
        Date next = mboSet("REPORTSCHED", sched).getMbo(0).getDate("nextruntime");
        // After a run on a daily schedule the next run time should be about a day ahead;
        // 86,000,000 ms is 400 seconds short of 24 hours (86,400,000 ms), which leaves slack for
        // the time the run took.
        assertTrue(next.after(new Date(MXServer.getMXServer().getDate().getTime() + 86000000L)));
        // The job number links the stored output to the list row selected below and to the
        // download link.
        String jobnum = mboSet("REPORTOUTPUT", "reportname = 'asset_list.rptdesign' and userid = 'MAXADMIN'").getMbo(0).getString("jobnum");

        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "repoutput");
        browser.selectFromList(jobnum);
        browser.event("click", "main_download-pb", "");
        // The regex captures the path after /maximo from the page's openurl link, which must name
        // asset_list.pdf and this job number followed by further query parameters; &amp; is turned
        // back into & because the href is HTML-escaped.
        String url = browser.find("class=\"openurl\" href=\"[^\"]*/maximo(/downloadoutput/asset_list\\.pdf\\?jobnum=" + jobnum + "&[^\"]+)\"").replace("&amp;", "&");
        byte[] pdf = browser.getBytes(url);
        assertEquals(200, browser.status());
        // The first page's raw content stream is decoded as ISO-8859-1 so each byte maps to one
        // char; PDF string literals sit in parentheses, so (MOTOR400) present and (RKFRAME1)
        // absent shows the paramstring reached the report.
        String text = new String(new PdfReader(pdf).getPageContent(1), StandardCharsets.ISO_8859_1);
        assertTrue(text.contains("(MOTOR400)") && !text.contains("(RKFRAME1)"));
    }

    @Test
    public void runWaitsWhileTheReportsTimeIsReserved() throws Exception
    {
        String sched = scheduleDue("asset_spares.rptdesign", "");
        // The due time is read before any run, so the later equality shows the schedule was not
        // advanced.
        Date due = mboSet("REPORTSCHED", sched).getMbo(0).getDate("nextruntime");
        // today is reserved for running the report: it may not be scheduled then
        MboSetRemote reserve = mboSet("REPORTPROCRESERVE", "1=0");
        MboRemote today = reserve.add();
        today.setValue("reportname", "asset_spares.rptdesign");
        today.setValue("appname", "ASSET");
        // daynum is the JVM default zone's Calendar.DAY_OF_WEEK (Sunday 1 to Saturday 7), and
        // 00:00 to 24:00 covers that whole day.
        today.setValue("daynum", Calendar.getInstance().get(Calendar.DAY_OF_WEEK));
        today.setValue("startreserve", "00:00");
        today.setValue("endreserve", "24:00");
        reserve.save();
        // Called after each direct change to the reservation rows and before the run, so the run
        // is checked against the current reservations.
        ReportUtil.resetScheduleAvailability("ASSET", "asset_spares.rptdesign", MXServer.getMXServer().getSystemUserInfo());
        new CronTaskManager(MXServer.getMXServer()).runDueTasks();
        assertEquals(0, mboSet("REPORTOUTPUT", "reportname = 'asset_spares.rptdesign'").count());
        // The exact due time is expected back, not a later one: the held run must not move the
        // schedule forward.
        assertEquals(due, mboSet("REPORTSCHED", sched).getMbo(0).getDate("nextruntime"));

        // Deleting and saving lifts the reservation, after which the same due schedule must
        // produce exactly one output.
        today.delete();
        reserve.save();
        ReportUtil.resetScheduleAvailability("ASSET", "asset_spares.rptdesign", MXServer.getMXServer().getSystemUserInfo());
        new CronTaskManager(MXServer.getMXServer()).runDueTasks();
        assertEquals(1, mboSet("REPORTOUTPUT", "reportname = 'asset_spares.rptdesign'").count());
    }

    @Test
    public void runWaitsWhileATimeReservedInItsOwnZoneHoldsOnceSaved() throws Exception
    {
        String sched = scheduleDue("asset_cost.rptdesign", "");
        Date due = mboSet("REPORTSCHED", sched).getMbo(0).getDate("nextruntime");
        // the next minutes of today in a zone other than the server's, as read there
        long now = MXServer.getMXServer().getDate().getTime();
        // CET is used unless the JVM default zone currently has CET's offset, in which case EST is
        // used, so the reservation is read on a clock different from the server's; a server on
        // UTC, for example, gets CET.
        String zone = TimeZone.getDefault().getOffset(now) == TimeZone.getTimeZone("CET").getOffset(now) ? "EST" : "CET";
        Calendar there = Calendar.getInstance(TimeZone.getTimeZone(zone));
        there.setTimeInMillis(now);
        int day = there.get(Calendar.DAY_OF_WEEK);
        String start = String.format("%02d:%02d", there.get(Calendar.HOUR_OF_DAY), there.get(Calendar.MINUTE));
        there.add(Calendar.MINUTE, 5);
        // The end is five minutes after the start, so 14:32 gives 14:37; if adding five minutes
        // crosses midnight (23:57 becomes 00:02 on the next day) the end is capped at 24:00 so the
        // window stays on one day.
        String end = there.get(Calendar.DAY_OF_WEEK) == day ? String.format("%02d:%02d", there.get(Calendar.HOUR_OF_DAY), there.get(Calendar.MINUTE)) : "24:00";
        // reserved in the processing windows with the report's Save, the dialog not opened again
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "report");
        browser.selectFromList("2");
        browser.event("click", "main_reportproc-pb", "");
        browser.event("click", "reportproc_reserve_new-pb", "");
        browser.event("setvalue", "reportproc_reserve_det_daynum-textbox", String.valueOf(day));
        browser.event("setvalue", "reportproc_reserve_det_startreserve-textbox", start);
        browser.event("setvalue", "reportproc_reserve_det_endreserve-textbox", end);
        // The zone field makes the start and end times be read on that zone's clock, not the
        // server's.
        browser.event("setvalue", "reportproc_reserve_det_timezone-textbox", zone);
        // OK only closes the processing dialog; the toolbar Save that follows is what stores the
        // reservation with the report.
        browser.event("click", "reportproc_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        new CronTaskManager(MXServer.getMXServer()).runDueTasks();
        // The window covers now on that zone's clock, so the run is held and nextruntime stays at
        // due.
        assertEquals(due, mboSet("REPORTSCHED", sched).getMbo(0).getDate("nextruntime"));

        // the same times read in another zone do not hold now
        MboSetRemote reserve = mboSet("REPORTPROCRESERVE", "reportname = 'asset_cost.rptdesign'");
        // CET and EST are several hours apart, far more than the five-minute window, so the same
        // clock times in the other zone no longer cover now and the run goes ahead.
        reserve.getMbo(0).setValue("timezone", zone.equals("CET") ? "EST" : "CET");
        reserve.save();
        new CronTaskManager(MXServer.getMXServer()).runDueTasks();
        assertTrue(mboSet("REPORTSCHED", sched).getMbo(0).getDate("nextruntime").after(due));
    }

    @Test
    public void outputIsGivenToAnotherUserOnlyOnceGranted() throws Exception
    {
        // An output row is built by hand for MAXADMIN so that FINCLERK neither owns it nor holds a
        // grant for it.
        MboSetRemote outputs = mboSet("REPORTOUTPUT", "1=0");
        MboRemote output = outputs.add();
        output.setValue("userid", "MAXADMIN");
        output.setValue("reportname", "asset_cost.rptdesign");
        output.setValue("appname", "ASSET");
        MboRemote content = output.getMboSet("REPORTOUTPUTCNT").add();
        // The content row takes its jobnum from the output row, which already has one before
        // saving.
        content.setValue("jobnum", output.getLong("jobnum"));
        content.setValue("filename", "asset_cost");
        content.setValue("filetype", "PDF");
        // These bytes are compared byte for byte with the download after the grant.
        content.setValue("content", "%PDF-1.4 cost".getBytes(StandardCharsets.ISO_8859_1));
        outputs.save();
        String url = "/downloadoutput/asset_cost.pdf?jobnum=" + output.getLong("jobnum");

        browser.signIn("finclerk", "finclerk");
        // with no output of its own, the report output application does not open and says why
        String page = browser.event("changeapp", "x", "repoutput");
        assertTrue(page.contains("<title>Assets</title>") && page.contains("No report output was found."));
        browser.getBytes(url);
        // Before the grant the output is neither owned by nor granted to this user, so the
        // download answers 404.
        assertEquals(404, browser.status());
        // The grant is written over JDBC into the same in-memory H2 database the server uses,
        // opened from this JVM with the server's credentials.
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:maximo", "maximo", "maximo");
             PreparedStatement ps = con.prepareStatement("insert into reportoutputauth (jobnum, userid) values (?, ?)"))
        {
            ps.setLong(1, output.getLong("jobnum"));
            ps.setString(2, "FINCLERK");
            ps.executeUpdate();
        }
        // The same URL that answered 404 now returns the stored bytes unchanged.
        assertArrayEquals("%PDF-1.4 cost".getBytes(StandardCharsets.ISO_8859_1), browser.getBytes(url));
        assertEquals(200, browser.status());
    }
}
