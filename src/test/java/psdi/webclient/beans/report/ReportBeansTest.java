/*
 * Works the report administration screens through a simulated browser session and verifies the
 * results in the returned HTML, in the database through mboSet, and in the returned PDFs read with
 * PdfReader. JUnit makes a new instance for each test method, so each test gets its own browser
 * field and starts signed out. Most tests begin with addReportAndPreview, which creates a report
 * with one lookup parameter, saves it, generates its request page and previews it. dialogOf then
 * gives the dialog id that prefixes every control of that request page. openReportList and listRow
 * do the same job for the report list of the asset application's toolbar menu.
 */
package psdi.webclient.beans.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * Reports: the report administration application (ReportAppBean) makes a report's request page
 * and runs it with parameters as PDF (ReportDialogBean, /report), schedules it (SchedConfirmBean),
 * cancels a job in progress (ViewReportProcessingBean), and the silent print servlet.
 */
public class ReportBeansTest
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

    /** The text that the first page of the PDF draws. */
    static String pageText(byte[] pdf) throws Exception
    {
        // The bytes of page 1's content stream are decoded as ISO-8859-1, so each byte becomes one
        // character. Text drawn by PDF operators appears inside parentheses, which is why the
        // tests look for strings such as "(MOTOR400)".
        return new String(new PdfReader(pdf).getPageContent(1), StandardCharsets.ISO_8859_1);
    }

    /** A new report of the assets with the parameter asset (ASSETNUM), saved; its request page opened. */
    private String addReportAndPreview(String reportName, boolean required) throws Exception
    {
        // The steps run in order: create, add the lookup, save, generate the request page, close
        // the message box that generation opens, then preview. required toggles the checkbox once
        // and so flips it from its default. The preview page is returned for the caller to check.
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "report");
        browser.event("click", "toolbar_insert-pb", "");
        browser.event("setvalue", "main_reportname-textbox", reportName);
        browser.event("setvalue", "main_appname-textbox", "ASSET");
        browser.event("setvalue", "main_description-textbox", "Assets by number");
        browser.event("click", "lookups_add-pb", "");
        browser.event("setvalue", "lookups_det_parametername-textbox", "asset");
        browser.event("setvalue", "lookups_det_attributename-textbox", "ASSETNUM");
        if (required)
            browser.event("toggle", "lookups_det_required-checkbox", "");
        browser.event("click", "toolbar_save-pb", "");
        browser.event("click", "main_generatexml-pb", "");
        browser.event("click", "msgbox_close-pb", "");
        return browser.event("click", "main_previewxml-pb", "");
    }

    private static String dialogOf(String reportName) throws Exception
    {
        // The id is "reportd" followed by the report number, so report number 2 gives "reportd2".
        // The report name is written straight into the where clause.
        return "reportd" + mboSet("REPORT", "reportname = '" + reportName + "'").getMbo(0).getInt("reportnum");
    }

    @Test
    public void addedReportRunsWithItsParameterAsPdf() throws Exception
    {
        String page = addReportAndPreview("assets_by_num.rptdesign", false);
        String dialog = dialogOf("assets_by_num.rptdesign");
        assertTrue(page.contains("id=\"" + dialog + "\""));
        // the request page is kept with the report library
        assertTrue(mboSet("MAXPRESENTATION", "app = 'replibrary'").getMbo(0).getString("presentation").contains("id=\"" + dialog + "\""));
        browser.event("selectrecord", dialog + "_params[R:0]", "0");
        browser.event("setvalue", dialog + "_params_det_value-textbox", "MOTOR400");
        browser.event("click", dialog + "_submit-pb", "");
        // The capture is the run link without its /maximo prefix, and &amp; is turned back into &
        // so the link can be requested as a URL.
        String url = browser.find("class=\"openurl\" href=\"/maximo([^\"]+)\"").replace("&amp;", "&");
        byte[] pdf = browser.getBytes(url);
        // The first four bytes must read %PDF, which is the start of a PDF file.
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.ISO_8859_1));
        String text = pageText(pdf);
        // The value MOTOR400 narrows the report, so another asset, RKFRAME1, must not appear on
        // the page.
        assertTrue(text.contains("(MOTOR400)") && !text.contains("(RKFRAME1)"));
        // the job ended; the run is answered once
        assertEquals(0, mboSet("REPORTJOB", "1=1").count());
        browser.getBytes(url);
        // A second request for the same run URL must get 404.
        assertEquals(404, browser.status());
    }

    @Test
    public void runRefusedToAUserWithoutReportRightsSaysWhy() throws Exception
    {
        browser.signIn("finclerk", "finclerk");
        // The session key joins the report name, the application and the request id, matching
        // __report, appname and __requestid in the URL below. Its parameter map is empty, so the
        // test expects the refusal to name missing rights.
        browser.httpSession().setAttribute("reportRequestIdasset_list.rptdesign_ASSET_1", new java.util.HashMap<String, String>());
        byte[] answer = browser.getBytes("/report?__report=asset_list.rptdesign&appname=ASSET&__requestid=1");
        assertEquals(400, browser.status());
        assertTrue(new String(answer, StandardCharsets.ISO_8859_1).contains("You are not allowed to run this report."));
    }

    @Test
    public void runOfAReportGrantedOnlyToOtherGroupsIsRefused() throws Exception
    {
        addReportAndPreview("assets_granted.rptdesign", false);
        String dialog = dialogOf("assets_granted.rptdesign");
        // the report is granted to the finance clerks alone, a group the administrator is not in
        DBManager db = MXServer.getMXServer().getDBManager();
        // The grant goes straight into the reportauth table over the system connection. The report
        // number is parsed back out of the dialog id.
        Connection con = db.getConnection(db.getSystemConnectionKey());
        try (PreparedStatement ps = con.prepareStatement("insert into reportauth (reportauthid, reportnum, groupname) values (?, ?, ?)"))
        {
            ps.setInt(1, 9861);
            ps.setInt(2, Integer.parseInt(dialog.substring("reportd".length())));
            ps.setString(3, "FINCLERKS");
            ps.executeUpdate();
            // The commit is needed only when auto-commit is off, because otherwise executeUpdate
            // has already stored the row.
            if (!con.getAutoCommit())
                con.commit();
        }
        finally
        {
            // The system connection is returned in the finally block even when the insert fails.
            db.freeConnection(db.getSystemConnectionKey());
        }
        // The parameter is optional, so the submit still produces a run link, and fetching that
        // link is what gets refused with status 400.
        browser.event("click", dialog + "_submit-pb", "");
        String url = browser.find("class=\"openurl\" href=\"/maximo([^\"]+)\"").replace("&amp;", "&");
        byte[] answer = browser.getBytes(url);
        assertEquals(400, browser.status());
        assertTrue(new String(answer, StandardCharsets.ISO_8859_1).contains("You are not allowed to run this report."));
    }

    @Test
    public void requiredParameterWithoutValueIsRefused() throws Exception
    {
        addReportAndPreview("assets_req.rptdesign", true);
        String page = browser.event("click", dialogOf("assets_req.rptdesign") + "_submit-pb", "");
        assertTrue(page.contains("The report parameter asset needs a value."));
        // When the required parameter has no value, the page shows the message and holds no run
        // link at all, so find returns null.
        assertNull(browser.find("class=\"openurl\" href=\"([^\"]+)\""));
    }

    @Test
    public void scheduleIsConfirmedCheckedAndDeleted() throws Exception
    {
        addReportAndPreview("assets_sched.rptdesign", false);
        String dialog = dialogOf("assets_sched.rptdesign");
        // The interval 1d is set before scheduleit, which must open the confirmation dialog
        // birtschedconf. By then the schedule row already exists, owned by MAXADMIN, with one
        // REPORTSCHEDULE cron task instance named after it.
        browser.event("setvalue", dialog + "_schedule_interval-textbox", "1d");
        assertTrue(browser.event("click", dialog + "_scheduleit-pb", "").contains("id=\"birtschedconf\""));
        MboRemote sched = mboSet("REPORTSCHED", "reportname = 'assets_sched.rptdesign'").getMbo(0);
        // This where clause is built once and reused after the delete, so both checks look at the
        // same cron task instance.
        String instance = "crontaskname = 'REPORTSCHEDULE' and instancename = '" + sched.getString("instancename") + "'";
        assertEquals("MAXADMIN", sched.getString("userid"));
        assertEquals(1, mboSet("CRONTASKINSTANCE", instance).count());
        // a mail address without @ is refused and the schedule stays as it was
        browser.event("setvalue", "birtschedconf_emailusers-textbox", "nobody");
        // A value without @ is refused, and emailusers stays null on the stored schedule.
        assertTrue(browser.event("click", "birtschedconf_ok-pb", "").contains("nobody is not an e-mail address."));
        assertTrue(mboSet("REPORTSCHED", "reportname = 'assets_sched.rptdesign'").getMbo(0).isNull("emailusers"));
        browser.event("click", "msgbox_ok-pb", "");
        // After the message box is closed, delete must remove both the schedule and its cron task
        // instance.
        browser.event("click", "birtschedconf_delete-pb", "");
        assertEquals(0, mboSet("REPORTSCHED", "reportname = 'assets_sched.rptdesign'").count());
        assertEquals(0, mboSet("CRONTASKINSTANCE", instance).count());
    }

    @Test
    public void cancelledJobsNoLongerHoldTheEngine() throws Exception
    {
        // Three ACTIVE jobs are added, and the message checked below shows that they fill the
        // engine.
        MboSetRemote jobs = mboSet("REPORTJOB", "1=0");
        for (int i = 0; i < 3; i++)
        {
            MboRemote job = jobs.add();
            job.setValue("reportname", "asset_cost.rptdesign");
            job.setValue("appname", "ASSET");
            job.setValue("userid", "MAXADMIN");
            job.setValue("status", "ACTIVE");
        }
        jobs.save();
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "report");
        // Selects the result row whose link reads 2, the same number that appears in the id
        // reportd2 further down.
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">2<");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
        assertTrue(browser.event("click", "main_previewxml-pb", "").contains("As many reports run as may run at once."));
        browser.event("click", "msgbox_ok-pb", "");
        browser.event("click", "toolbar_viewrptpr-pb", "");
        // Rows 0 to 2 are marked, and cancel must set all three jobs to CANCEL rather than delete
        // them.
        for (int i = 0; i < 3; i++)
            browser.event("toggledeleterow", "viewrptpr_table[R:" + i + "]", Integer.toString(i));
        browser.event("click", "viewrptpr_cancel-pb", "");
        assertEquals(3, mboSet("REPORTJOB", "status = 'CANCEL'").count());
        assertEquals(0, mboSet("REPORTJOB", "status = 'ACTIVE'").count());
        // the engine is free again: the preview looks for the report's request page
        assertTrue(browser.event("click", "main_previewxml-pb", "").contains("The report dialog reportd2 is not available."));
    }

    @Test
    public void silentPrintAnswersWithTheReportThatPrintsItself() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        // rptparam=none is sent along with assetnum, and assetnum alone narrows the output to
        // MOTOR400.
        byte[] pdf = browser.getBytes("/silentprint?doaction=11&rptparam=none&appname=ASSET&reportfile=asset_list.rptdesign&assetnum=MOTOR400");
        String text = pageText(pdf);
        assertTrue(text.contains("(MOTOR400)") && !text.contains("(RKFRAME1)"));
        // The whole file is searched here, not only page 1, for the setting that makes the
        // document print silently.
        assertTrue(new String(pdf, StandardCharsets.ISO_8859_1).contains("bSilent: true"));
        // without a signed-in session the answer is a document saying so
        byte[] refused = new WebClientBrowser().getBytes("/silentprint?doaction=11&appname=ASSET&reportfile=asset_list.rptdesign");
        // A new WebClientBrowser has no session, and the refusal comes back as a PDF whose first
        // page holds the message.
        assertTrue(pageText(refused).contains("The request must only come from maximo session."));
    }

    @Test
    public void aWhereClauseGivenWithTheSilentPrintRequestNarrowsNothing() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        // %3D is an encoded '='. Both assets are on the page, so the where parameter is not
        // applied.
        String text = pageText(browser.getBytes("/silentprint?doaction=11&rptparam=none&appname=ASSET&reportfile=asset_list.rptdesign&where=assetnum%3D'MOTOR400'"));
        assertTrue(text.contains("(MOTOR400)") && text.contains("(RKFRAME1)"));
    }

    @Test
    public void aRunThatFailsEndsItsJob() throws Exception
    {
        // The extra lookup maps the parameter cost to INVCOST, and the value "ten" makes the run
        // fail. The finally block deletes the lookup through the same set, which still holds the
        // added row.
        MboSetRemote lookups = mboSet("REPORTLOOKUP", "1=0");
        MboRemote cost = lookups.add();
        cost.setValue("reportname", "asset_list.rptdesign");
        cost.setValue("appname", "ASSET");
        cost.setValue("parametername", "cost");
        cost.setValue("attributename", "INVCOST");
        lookups.save();
        try
        {
            browser.signIn("maxadmin", "maxadmin");
            browser.getBytes("/silentprint?doaction=11&rptparam=none&appname=ASSET&reportfile=asset_list.rptdesign&cost=ten");
            // The failed run must leave no job in ACTIVE status.
            assertEquals(0, mboSet("REPORTJOB", "status = 'ACTIVE'").count());
        }
        finally
        {
            lookups.deleteAll();
            lookups.save();
        }
    }

    @Test
    public void selectedReportsAreAddedToTheReportList() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "replistcfg");
        // Opens the report list layout whose link reads 9812.
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">9812<");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
        browser.event("click", "replistcfg_reports_select-pb", "");
        for (String description : new String[] {"Asset spare parts", "Asset list"})
        {
            // Captures the row index of the selection table row whose cell after the numeric cell
            // starts with the description.
            String r = browser.find("selectreports_table\\[R:(\\d+)\\][^<]*<input[^>]*><button[^>]*>[^<]*</button></form></td><td>(?:<[^>]*>)*\\d+(?:<[^>]*>)*</td><td>(?:<[^>]*>)*" + description + "<");
            browser.event("toggleselectrow", "selectreports_table[R:" + r + "]", r);
        }
        browser.event("click", "selectreports_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        // The layout must now hold four rows, and reports 4 and 1 must each appear once among
        // them.
        assertEquals(4, mboSet("REPORTLISTCFG", "layoutid = 9812").count());
        assertEquals(1, mboSet("REPORTLISTCFG", "layoutid = 9812 and reportnum = 4").count());
        assertEquals(1, mboSet("REPORTLISTCFG", "layoutid = 9812 and reportnum = 1").count());
    }

    @Test
    public void importedDesignIsKeptUnderTheReportsName() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "report");
        browser.event("selectrecord", "results_showlist[R:0]", "0");
        // The first report in the result list is used, and its name is read from the form so the
        // file name can match it.
        String reportName = browser.field("main_reportname-textbox");
        browser.event("click", "main_importrep-pb", "");
        // a file of another name than the report's is refused
        browser.event("setvalue", "reportimprep_fileloc-textbox", "C:\\reports\\other.rptdesign");
        browser.event("setvalue", "reportimprep_reportdstr-textbox", "<report/>");
        assertTrue(browser.event("click", "reportimprep_ok-pb", "").contains("The file name is not the report&#39;s name."));
        assertEquals(0, mboSet("REPORTDESIGN", "reportname = '" + reportName + "'").count());
        browser.event("click", "msgbox_ok-pb", "");
        // The design text set before is still in the dialog, so only the path changes. A path
        // ending in the report's name is accepted, and the design is stored under the ASSET
        // application.
        browser.event("setvalue", "reportimprep_fileloc-textbox", "C:\\reports\\" + reportName);
        browser.event("click", "reportimprep_ok-pb", "");
        MboRemote design = mboSet("REPORTDESIGN", "reportname = '" + reportName + "'").getMbo(0);
        assertEquals("<report/>", design.getString("design"));
        assertEquals("ASSET", design.getString("appname"));
    }

    /** The report list of the asset application, opened from the Reports menu of its toolbar. */
    static String openReportList(WebClientBrowser browser) throws Exception
    {
        // Switches to the asset application, opens its Reports button, then picks the menu value
        // that matches menu followed by digits and _ASSET_APP.
        browser.event("changeapp", "x", "asset");
        browser.event("click", "toolbar_reports-pb", "");
        return browser.event("click", "asset_mainrec_menus", browser.find("name=\"value\" value=\"(menu\\d+_ASSET_APP)\""));
    }

    /** The row of the report list whose report has the description. */
    static String listRow(WebClientBrowser browser, String description)
    {
        // Returns the row index of the reportFilesASSET table row whose link shows the
        // description.
        return browser.find("reportFilesASSET_table\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">" + description + "<");
    }

    @Test
    public void theReportsMenuListsTheApplicationsReportsAndOpensARequestPage() throws Exception
    {
        addReportAndPreview("assets_menu.rptdesign", false);
        MboSetRemote report = mboSet("REPORT", "reportname = 'assets_menu.rptdesign'");
        report.getMbo(0).setValue("description", "Assets of the menu");
        report.save();
        String page = openReportList(browser);
        assertTrue(page.contains("id=\"reportFilesASSET\"") && page.contains(">Asset spare parts<"));
        // a report whose request page was never generated says so
        String row = listRow(browser, "Asset spare parts");
        // Asset spare parts has no generated request page, so opening it shows the message naming
        // reportd4. That message box must be closed before the next row is opened.
        assertTrue(browser.event("openreport", "reportFilesASSET_table[R:" + row + "]", row).contains("The request page reportd4 of the report is not available."));
        browser.event("click", "msgbox_ok-pb", "");
        row = listRow(browser, "Assets of the menu");
        assertTrue(browser.event("openreport", "reportFilesASSET_table[R:" + row + "]", row).contains("id=\"" + dialogOf("assets_menu.rptdesign") + "\""));
    }

    @Test
    public void aReportMarkedInTheListIsDeletedOnceAgreed() throws Exception
    {
        addReportAndPreview("assets_gone.rptdesign", false);
        MboSetRemote report = mboSet("REPORT", "reportname = 'assets_gone.rptdesign'");
        report.getMbo(0).setValue("description", "Assets to delete");
        report.save();
        openReportList(browser);
        String row = listRow(browser, "Assets to delete");
        browser.event("toggledeleterow", "reportFilesASSET_table[R:" + row + "]", row);
        // Closing the list with a row marked for deletion only asks first, and the report is still
        // there until yes is clicked.
        assertTrue(browser.event("click", "reportFilesASSET_close-pb", "").contains("Delete the reports marked for deletion?"));
        assertEquals(1, mboSet("REPORT", "reportname = 'assets_gone.rptdesign'").count());
        browser.event("click", "msgbox_yes-pb", "");
        assertEquals(0, mboSet("REPORT", "reportname = 'assets_gone.rptdesign'").count());
    }

    @Test
    public void aReservedTimeLeavesTheRestOfItsDaySchedulable() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "report");
        // Selects the report whose link reads 3, which the later query reads as
        // asset_downtime.rptdesign.
        String row = browser.find("results_showlist\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">3<");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
        browser.event("click", "main_reportproc-pb", "");
        browser.event("click", "reportproc_reserve_new-pb", "");
        // Reserves 08:00 to 12:00 CET on day 2, and the dialog then shows CET by its long name.
        browser.event("setvalue", "reportproc_reserve_det_daynum-textbox", "2");
        browser.event("setvalue", "reportproc_reserve_det_startreserve-textbox", "08:00");
        browser.event("setvalue", "reportproc_reserve_det_endreserve-textbox", "12:00");
        browser.event("setvalue", "reportproc_reserve_det_timezone-textbox", "CET");
        browser.event("click", "reportproc_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        String page = browser.event("click", "main_reportproc-pb", "");
        assertEquals("Central European Time", browser.field("reportproc_timezone_tb-textbox"));
        MboSetRemote windows = mboSet("REPORTPROCSCHED", "reportname = 'asset_downtime.rptdesign' and day = 2");
        windows.setOrderBy("startschedulable");
        windows.reset();
        // Day 2 is split around the reservation: 00:00-08:00 before it and 12:00-24:00 after it,
        // read in order of start time.
        assertEquals("00:00-08:00 12:00-24:00", windows.getMbo(0).getString("startschedulable") + "-" + windows.getMbo(0).getString("endschedulable")
            + " " + windows.getMbo(1).getString("startschedulable") + "-" + windows.getMbo(1).getString("endschedulable"));
        // Eight rows in all, two of them belonging to day 2.
        assertEquals(7 + 1, mboSet("REPORTPROCSCHED", "reportname = 'asset_downtime.rptdesign'").count());
        assertTrue(page.contains(">12:00<") && page.contains(">24:00<"));
    }

    @Test
    public void anImportedLibraryIsReplacedOnceAgreed() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "report");
        // The same library file is imported twice with different contents.
        for (String library : new String[] {"<library/>", "<library version=\"2\"/>"})
        {
            browser.event("click", "toolbar_reportimplib-pb", "");
            browser.event("setvalue", "reportimplib_fileloc-textbox", "C:\\reports\\common.rptlibrary");
            browser.event("setvalue", "reportimplib_reportdstr-textbox", library);
            browser.event("click", "reportimplib_ok-pb", "");
        }
        // the second asks before it replaces the first
        assertEquals("<library/>", mboSet("REPORTDESIGN", "reportname = 'common.rptlibrary' and islibrary = 1").getMbo(0).getString("design"));
        // The second import waits for the message box: the first design is still stored until OK
        // is clicked, and then it is replaced.
        browser.event("click", "msgbox_ok-pb", "");
        assertEquals("<library version=\"2\"/>", mboSet("REPORTDESIGN", "reportname = 'common.rptlibrary' and islibrary = 1").getMbo(0).getString("design"));
    }
}
