/*
 * Drives the KPI application in a WebClientBrowser session and checks the rendered trend chart,
 * the KPI history and each KPI's saved trend settings. The openKPI helper signs in, switches to
 * the kpi application and selects a KPI from the list. Tests then read values out of the page with
 * regular expressions, decode the chart image embedded as base64 PNG, or query KPIMAIN, KPIHISTORY
 * and KPITRENDCFG through mboSet. The test that creates WOCOUNT deletes its rows at the end, since
 * another test counts every KPIMAIN row.
 */
package psdi.webclient.beans.kpi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.util.Base64;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The KPI application: the trend graph (KPIAppBean, KPITrendGraph), running a KPI and the KPIs
 * compared with it (KPIComparision).
 */
public class KPIBeansTest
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

    /**
     * Uses changeapp instead of loadapp, then selects the list row whose link text is the KPI name
     * and returns the record's page.
     */
    private String openKPI(String kpiname) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "kpi");
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">" + kpiname + "<");
        return browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
    }

    @Test
    public void trendGraphIsDrawnWithTheComparedKPI() throws Exception
    {
        openKPI("ASSETCOUNT");
        // ASSETCOUNT's own line plus the one KPI compared with it gives 2.
        assertEquals("2", browser.find("class=\"kpitrendchart\"[^>]* data-lines=\"(\\d+)\""));
        // The image is an inline data URI; its base64 part is captured, decoded and read back so
        // its pixels can be inspected.
        byte[] png = Base64.getDecoder().decode(browser.find("src=\"data:image/png;base64,([^\"]+)\""));
        BufferedImage image = ImageIO.read(new ByteArrayInputStream(png));
        assertEquals(480, image.getWidth());
        // the first line (blue) is drawn inside the plot
        boolean blue = false;
        // Stops at the first pixel inside these bounds that is exactly 0xFF3366CC; a pixel of any
        // other shade does not count.
        for (int x = 61; x < 460 && !blue; x++)
            for (int y = 21; y < 240 && !blue; y++)
                blue = image.getRGB(x, y) == 0xFF3366CC;
        assertTrue(blue);
    }

    @Test
    public void runRecordsTheValueInTheHistory() throws Exception
    {
        openKPI("KPICOUNT");
        // No history at the start, so the single row counted after the run is the one this run
        // wrote.
        assertEquals(0, mboSet("KPIHISTORY", "kpiname = 'KPICOUNT'").count());
        browser.event("click", "main_run-pb", "");
        // The value must equal the number of all KPIMAIN rows: for example 4 KPIs give a kpivalue
        // of 4.0, cast to int for the comparison.
        assertEquals(mboSet("KPIMAIN", "1=1").count(), (int)mboSet("KPIMAIN", "kpiname = 'KPICOUNT'").getMbo(0).getDouble("kpivalue"));
        assertEquals(1, mboSet("KPIHISTORY", "kpiname = 'KPICOUNT'").count());
        assertTrue(browser.find("class=\"kpitrendchart\"[^>]* data-lines=\"(\\d+)\"") != null);
    }

    @Test
    public void selectedKPIsAreCompared() throws Exception
    {
        openKPI("DOCCOUNT");
        browser.event("click", "trend_compare-pb", "");
        // The compare list must not offer DOCCOUNT itself; find gives null when nothing matches.
        assertTrue(browser.find("(kpicompare_table\\[R:\\d+\\][^<]*<input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">DOCCOUNT<)") == null);
        String row = browser.find("kpicompare_table\\[R:(\\d+)\\][^<]*<input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">KPICOUNT<");
        browser.event("toggleselectrow", "kpicompare_table[R:" + row + "]", row);
        browser.event("click", "kpicompare_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        // With one KPI selected, compkpis holds just its name.
        assertEquals("KPICOUNT", mboSet("KPITRENDCFG", "kpiname = 'DOCCOUNT'").getMbo(0).getString("compkpis"));
    }

    @Test
    public void kpiWithoutTrendSettingsGetsThemWhenCompared() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "kpi");
        browser.event("click", "toolbar_insert-pb", "");
        browser.event("setvalue", "main_kpiname-textbox", "WOCOUNT");
        browser.event("setvalue", "main_selectstmt-textbox", "select count(*) from workorder");
        browser.event("click", "main_run-pb", "");
        // WOCOUNT is new and has no trend settings yet; comparing and saving must create its
        // KPITRENDCFG row, checked below.
        browser.event("click", "trend_compare-pb", "");
        String row = browser.find("kpicompare_table\\[R:(\\d+)\\][^<]*<input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">ASSETCOUNT<");
        browser.event("toggleselectrow", "kpicompare_table[R:" + row + "]", row);
        browser.event("click", "kpicompare_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        assertEquals("ASSETCOUNT", mboSet("KPITRENDCFG", "kpiname = 'WOCOUNT'").getMbo(0).getString("compkpis"));
        assertEquals("2", browser.find("class=\"kpitrendchart\"[^>]* data-lines=\"(\\d+)\""));
        // Deletes WOCOUNT from all three objects, so runRecordsTheValueInTheHistory, which counts
        // every KPIMAIN row, sees only the KPIs present before.
        for (String object : new String[] {"KPITRENDCFG", "KPIHISTORY", "KPIMAIN"})
        {
            MboSetRemote set = mboSet(object, "kpiname = 'WOCOUNT'");
            set.deleteAll();
            set.save();
        }
    }

    @Test
    public void kpiWithoutSelectStatementIsNotRun() throws Exception
    {
        openKPI("DOCCOUNT");
        int values = mboSet("KPIHISTORY", "kpiname = 'DOCCOUNT'").count();
        // Cleared in the form only: the run is refused, no history is written, and the stored
        // statement stays as before.
        browser.event("setvalue", "main_selectstmt-textbox", "");
        String page = browser.event("click", "main_run-pb", "");
        assertTrue(page.contains("KPI DOCCOUNT has no select statement."));
        assertEquals(values, mboSet("KPIHISTORY", "kpiname = 'DOCCOUNT'").count());
        assertEquals("select count(*) from doclinks", mboSet("KPIMAIN", "kpiname = 'DOCCOUNT'").getMbo(0).getString("selectstmt"));
    }
}
