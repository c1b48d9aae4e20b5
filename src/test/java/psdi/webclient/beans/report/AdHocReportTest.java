/*
 * Drives the ad hoc report builder through a WebClientBrowser session against a server started
 * once for the class, then checks what the builder stored by querying records with mboSet. Each
 * test calls open to sign in and load the builder from the asset list with a title, and then run
 * to press Run and wait out the long-operation page. pdfText follows the open-URL link on the
 * resulting page and reads the PDF's text. Every test uses its own title, so the queries by title
 * or description pick out only that test's records.
 */
package psdi.webclient.beans.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The ad hoc report builder (CreateReportBean, its category, available and selected field tables
 * and the sort field lookup) from the asset list: the report saved and run as PDF, a report run
 * without being saved, and the values its rules refuse.
 */
public class AdHocReportTest
{
    /**
     * JUnit 4 makes a new test-class instance for each test method, so each test drives its own
     * browser session.
     */
    private final WebClientBrowser browser = new WebClientBrowser();

    /**
     * Static and run once, so every test of the class reaches the same running server.
     */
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

    /** The builder opened from the asset list with the list's columns, a title given. */
    private void open(String title) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "asset");
        browser.event("click", "toolbar_createrept-pb", "");
        browser.event("setvalue", "createrept_title-textbox", title);
    }

    private String run() throws Exception
    {
        // Run may answer with a long-operation wait page instead of the result; that page shows a
        // refresh button.
        String page = browser.event("click", "createrept_run-pb", "");
        // Polls the refresh button until the wait marker is gone or 300 tries have passed, which
        // is about 30 seconds of sleeping plus request time. After that the last page is returned
        // as it is, and the caller's checks decide the outcome.
        for (int i = 0; i < 300 && page.contains("longopwait_refresh"); i++)
        {
            Thread.sleep(100);
            page = browser.event("click", "longopwait_refresh-pb", "");
        }
        return page;
    }

    private String pdfText() throws Exception
    {
        // The capture is the link's path after /maximo. Its ampersands are HTML-escaped in the
        // page and must be turned back into plain ones, or the query parameters of the request
        // would be wrong.
        String url = browser.find("class=\"openurl\" href=\"/maximo([^\"]+)\"").replace("&amp;", "&");
        byte[] pdf = browser.getBytes(url);
        // The first four bytes are decoded one byte per character, which checks for the PDF
        // signature before any text is taken out.
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.ISO_8859_1));
        return ReportBeansTest.pageText(pdf);
    }

    @Test
    public void reportBuiltFromTheAssetListIsSavedAndRunSorted() throws Exception
    {
        open("Assets by description");
        // ASSETID added from the attributes offered, moved to the front, the report sorted by description
        browser.event("addAttribute", "available_field_table[R:0]", "0");
        browser.event("selectrecord", "selected_field_table[R:3]", "3");
        // A column order of 0 moves the new field to the front, but only once the refresh below
        // reorders the table.
        browser.event("setvalue", "selected_field_table_det_columnorder-textbox", "0");
        browser.event("click", "createrept_refresh-pb", "");
        browser.event("selectvalue", "createrept_sort1-textbox", "");
        // Finds the lookup row whose link reads DESCRIPTION and captures its row index, so the
        // sort field is chosen by name and not by position.
        String row = browser.find("lookup_selectreportfield_table\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button[^>]*>DESCRIPTION<");
        browser.event("selectrecord", "lookup_selectreportfield_table[R:" + row + "]", row);
        String page = run();

        MboRemote adhoc = mboSet("REPORTADHOC", "title = 'Assets by description'").getMbo(0);
        assertEquals("DESCRIPTION", adhoc.getString("sortattributename1"));
        MboSetRemote fields = mboSet("REPORTADHOCFIELD", "reportname = '" + adhoc.getString("reportname") + "'");
        // setOrderBy takes effect only after reset requeries the set; without it the fields would
        // not be in column order.
        fields.setOrderBy("columnorder");
        fields.reset();
        assertEquals(4, fields.count());
        assertEquals("ASSETID", fields.getMbo(0).getString("attributename"));
        assertEquals("ASSETNUM", fields.getMbo(1).getString("attributename"));
        // The report's number names its run dialog, reportd followed by the number. That dialog
        // must appear on the page left by Run, and its submit button is used below.
        int reportNum = mboSet("REPORT", "reportname = '" + adhoc.getString("reportname") + "' and appname = 'ASSET'").getMbo(0).getInt("reportnum");
        assertTrue(page.contains("id=\"reportd" + reportNum + "\""));

        browser.event("click", "reportd" + reportNum + "_submit-pb", "");
        String text = pdfText();
        // The searches look for strings in parentheses. ASSETID's position before ASSETNUM
        // confirms that the column order moved it to the front.
        assertTrue(text.contains("(Assets by description)") && text.indexOf("(ASSETID)") < text.indexOf("(ASSETNUM)"));
        MboSetRemote assets = mboSet("ASSET", "1=1");
        assets.setOrderBy("description");
        assets.reset();
        // The assets with the first and the last description in sort order. Their order in the PDF
        // text checks that the report was sorted by description.
        String first = assets.getMbo(0).getString("assetnum"), last = assets.getMbo(assets.count() - 1).getString("assetnum");
        assertTrue(text.indexOf("(" + first + ")") < text.indexOf("(" + last + ")"));
    }

    @Test
    public void aSavedReportIsEditedFromTheReportList() throws Exception
    {
        open("Assets to edit");
        run();
        ReportBeansTest.openReportList(browser);
        String row = ReportBeansTest.listRow(browser, "Assets to edit");
        assertTrue(browser.event("editadhocreport", "reportFilesASSET_table[R:" + row + "]", row).contains("<div class=\"dialog\" id=\"createrept\">"));
        assertEquals("Assets to edit", browser.field("createrept_title-textbox"));
    }

    @Test
    public void reportNotSavedIsRunWithoutBeingKept() throws Exception
    {
        open("Assets at once");
        // Saving is on unless toggled, as the first test's saved records show. Here it is turned
        // off, so neither a REPORTADHOC nor a REPORT record may appear.
        browser.event("toggle", "createrept_savereport-checkbox", "");
        run();
        assertEquals(0, mboSet("REPORTADHOC", "title = 'Assets at once'").count());
        assertEquals(0, mboSet("REPORT", "description = 'Assets at once'").count());
        assertTrue(pdfText().contains("(Assets at once)"));
    }

    @Test
    public void refusedValuesComeBackAsTheRulesMessages() throws Exception
    {
        open("");
        // An empty title is the first refusal. Each message box must be dismissed with OK before
        // the next change can be made.
        assertTrue(run().contains("The report needs a title."));
        browser.event("click", "msgbox_ok-pb", "");
        // the title of another report of the application
        browser.event("setvalue", "createrept_title-textbox", "Asset spare parts");
        assertTrue(run().contains("A report of this application already has this title"));
        browser.event("click", "msgbox_ok-pb", "");
        browser.event("setvalue", "createrept_title-textbox", "Assets mailed");
        // An e-mail address together with an immediate run is refused.
        browser.event("setvalue", "reportrun_ds1_emailto-textbox", "someone@example.com");
        assertTrue(run().contains("A report run at once is not e-mailed"));
        browser.event("click", "msgbox_ok-pb", "");
        browser.event("setvalue", "reportrun_ds1_emailto-textbox", "");
        // With the e-mail cleared, removing every selected column leaves only the column rule to
        // refuse the run.
        browser.event("click", "createrept_removeall-pb", "");
        assertTrue(run().contains("Choose at least one column for the report."));
        // None of the refused attempts may have left a report behind under either title.
        assertEquals(0, mboSet("REPORTADHOC", "title = 'Assets mailed' or title = 'Asset spare parts'").count());
    }
}
