/*
 * Changes a start center result set portlet's setup and checks the LAYOUT, RSCONFIG and
 * RSCONDITION records that result. openSetup signs in, asks to edit the portlet and follows the
 * application link on the answer. Each test then works on the setup page that link opens. Changes
 * are checked in the database after Done, or after the selection itself where no Done is clicked.
 */
package psdi.webclient.beans.rsconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The setup of a result set portlet, opened from the start center's portlet: its saved query
 * (SelectQueryTableBean), its columns (AttributesTableBean), the attribute its conditions use
 * (RSConfigLookupBean) and leaving it (RSConfigAppBean).
 */
public class RSConfigBeansTest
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

    private String openSetup() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "startcntr");
        // Editing the portlet answers with a page that links on to the setup application.
        browser.event("editportlet", "startcenter_portlet9815", "");
        // the page sends the browser on to the portlet's setup
        return browser.get("/ui/maximo.jsp?" + browser.find("class=\"applink\" href=\"[^\"?]*\\?([^\"]*)\"").replace("&amp;", "&"));
    }

    @Test
    public void anotherQueryGivesItsColumnsAndIsSaved() throws Exception
    {
        String page = openSetup();
        // The page is the assertion's message, so a failure shows what was loaded.
        assertTrue(page, page.contains("ALLLOCS"));
        // The row marker and the hidden input can have other text between them in this table,
        // hence the [^<]* in the pattern.
        String row = browser.find("selectquery\\[R:(\\d+)\\][^<]*<input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">ALLLOCS<");
        browser.event("selectrecord", "selectquery[R:" + row + "]", row);
        // No save is clicked: selecting the query alone is expected to store the layout's
        // application and query.
        MboSetRemote layout = mboSet("LAYOUT", "layoutid = 9815");
        assertEquals("LOCATION", layout.getMbo(0).getString("queryapp"));
        assertEquals("ALLLOCS", layout.getMbo(0).getString("queryclausename"));
        // The columns are replaced by those of the new query, and the old query's conditions are
        // cleared.
        assertEquals(2, mboSet("RSCONFIG", "layoutid = 9815 and querycolumn in ('LOCATION', 'DESCRIPTION')").count());
        assertEquals(0, mboSet("RSCONFIG", "layoutid = 9815 and querycolumn = 'ASSETNUM'").count());
        assertEquals(0, mboSet("RSCONDITION", "layoutid = 9815").count());
    }

    @Test
    public void conditionAttributeIsPickedFromTheColumns() throws Exception
    {
        openSetup();
        // Opens the lookup of attributes offered for the condition; the row is then chosen by its
        // link text.
        browser.event("selectvalue", "main_rsconditionattr-textbox", "");
        String row = browser.find("rsattributes_table\\[R:(\\d+)\\][^<]*<input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">DESCRIPTION<");
        browser.event("selectrecord", "rsattributes_table[R:" + row + "]", row);
        // Done stores the picked attribute in the layout's conditionattribute.
        browser.event("click", "toolbar_done-pb", "");
        assertEquals("DESCRIPTION", mboSet("LAYOUT", "layoutid = 9815").getMbo(0).getString("conditionattribute"));
    }

    @Test
    public void attributeThatIsNoColumnIsRefused() throws Exception
    {
        openSetup();
        // Read before the refused change, so the value after Done can be compared with it.
        String groupBy = mboSet("LAYOUT", "layoutid = 9815").getMbo(0).getString("groupbyattribute");
        String page = browser.event("setvalue", "main_rsgraphattr-textbox", "WONUM");
        assertTrue(page, page.contains("WONUM is not a column of the result set."));
        browser.event("click", "toolbar_done-pb", "");
        assertEquals(groupBy, mboSet("LAYOUT", "layoutid = 9815").getMbo(0).getString("groupbyattribute"));
    }

    @Test
    public void chartWithoutGroupByAttributeIsNotSaved() throws Exception
    {
        openSetup();
        // The group-by attribute is cleared and the chart turned on, so Done must refuse to save
        // the layout.
        browser.event("setvalue", "main_rsgraphattr-textbox", "");
        browser.event("setvalue", "main_showchart-textbox", "Y");
        String page = browser.event("click", "toolbar_done-pb", "");
        assertTrue(page, page.contains("The chart needs the attribute its records are grouped by."));
        // The chart flag stays false in the database because the refused layout is not saved.
        assertEquals(false, mboSet("LAYOUT", "layoutid = 9815").getMbo(0).getBoolean("showchart"));
    }
}
