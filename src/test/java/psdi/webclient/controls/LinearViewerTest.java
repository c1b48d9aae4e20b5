package psdi.webclient.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The linear viewer on the asset application's main tab: its stand-in with the link to the
 * linear view's work orders (/lnr), which answers them with their measures and status.
 */
public class LinearViewerTest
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
     * Filters the list down to the asset before selecting it, so the row is on the first page.
     * Returns the page of the selected record.
     */
    private String openAsset(String assetnum) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("setvalue", "results_showlist_assetnum_-2-textbox", assetnum);
        browser.event("filterrows", "results_showlist", "");
        return browser.selectFromList(assetnum);
    }

    @Test
    public void linearAssetShowsTheViewerWhoseLinkAnswersItsWorkOrders() throws Exception
    {
        String page = openAsset("PIPE500");
        // The path is kept without host and "/maximo" so browser.get can request it. The link
        // carries the session's uisessionid.
        String lnr = browser.find("<object class=\"linearviewer\"[^>]*><a href=\"http://localhost:\\d+/maximo(/lnr/workorders\\?uisessionid=\\d+)\">Linear View</a></object>");
        assertNotNull(page, lnr);
        String json = browser.get(lnr);
        assertEquals(json, 200, browser.status());
        // "(?s)" lets ".*" run across lines. The start measure must belong to the WL501 object.
        assertTrue(json, json.matches("(?s).*\"WL501\":\\{.*\"startM\":3\\.0.*") && json.contains("\"endM\":3.5") && json.contains("\"status\":\"APPR\""));
    }

    @Test
    public void assetThatIsNotLinearShowsNoViewer() throws Exception
    {
        String page = openAsset("PUMP100");
        // The main tab is drawn, but it has no viewer.
        assertTrue(page, page.contains("<div class=\"tab\" id=\"main\">") && !page.contains("class=\"linearviewer\""));
    }
}
