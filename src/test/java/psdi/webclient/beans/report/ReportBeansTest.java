package psdi.webclient.beans.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lowagie.text.pdf.PdfReader;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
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
        return new String(new PdfReader(pdf).getPageContent(1), StandardCharsets.ISO_8859_1);
    }

    /** A new report of the assets with the parameter asset (ASSETNUM), saved; its request page opened. */
    private String addReportAndPreview(String reportName) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "report");
        browser.event("click", "toolbar_insert-pb", "");
        browser.event("setvalue", "main_reportname-textbox", reportName);
        browser.event("setvalue", "main_appname-textbox", "ASSET");
        browser.event("setvalue", "main_description-textbox", "Assets by number");
        browser.event("click", "lookups_add-pb", "");
        browser.event("setvalue", "lookups_det_parametername-textbox", "asset");
        browser.event("setvalue", "lookups_det_attributename-textbox", "ASSETNUM");
        browser.event("click", "toolbar_save-pb", "");
        browser.event("click", "main_generatexml-pb", "");
        return browser.event("click", "main_previewxml-pb", "");
    }

    @Test
    public void addedReportRunsWithItsParameterAsPdf() throws Exception
    {
        String page = addReportAndPreview("assets_by_num.rptdesign");
        String dialog = "reportd" + mboSet("REPORT", "reportname = 'assets_by_num.rptdesign'").getMbo(0).getInt("reportnum");
        assertTrue(page.contains("id=\"" + dialog + "\""));
        browser.event("selectrecord", dialog + "_params[R:0]", "0");
        browser.event("setvalue", dialog + "_params_det_value-textbox", "MOTOR400");
        browser.event("click", dialog + "_submit-pb", "");
        String url = browser.find("class=\"openurl\" href=\"/maximo([^\"]+)\"").replace("&amp;", "&");
        byte[] pdf = browser.getBytes(url);
        assertEquals("%PDF", new String(pdf, 0, 4, StandardCharsets.ISO_8859_1));
        String text = pageText(pdf);
        assertTrue(text.contains("(MOTOR400)") && !text.contains("(RKFRAME1)"));
        // the job ended; the run is answered once
        assertEquals(0, mboSet("REPORTJOB", "1=1").count());
        browser.getBytes(url);
        assertEquals(404, browser.status());
    }
}
