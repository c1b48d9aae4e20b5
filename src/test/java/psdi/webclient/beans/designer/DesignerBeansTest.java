/*
 * Checks the export of an application's presentation XML. A signed-in user selects an application
 * in the export list, the page offers a link, and fetching that link returns the XML. Without a
 * sign-in, the same kind of URL is answered with 403. Each test makes its own browser.
 */
package psdi.webclient.beans.designer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The export of an application's presentation XML (ExportSysBean and the URL it opens).
 */
public class DesignerBeansTest
{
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

    @Test
    public void clickedApplicationIsExportedAsItsPresentation() throws Exception
    {
        WebClientBrowser browser = new WebClientBrowser();
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "exportsys");
        // Captures the row index of the ASSET entry in the application list.
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">ASSET<");
        browser.event("selectrecord", "exportsys_apps[R:" + row + "]", row);
        // HTML writes & in the href as &amp;, so it is turned back before comparing with the URL
        // built by WebClientBrowser.url.
        String url = browser.find("class=\"openurl\" href=\"([^\"]+)\"").replace("&amp;", "&");
        assertEquals(WebClientBrowser.url("/ui/ASSET.xml?event=exportxml&targetid=ASSET"), url);
        // Removing the base URL leaves the path that get expects.
        String xml = browser.get(url.substring(WebClientBrowser.url("").length()));
        assertEquals(200, browser.status());
        assertTrue(xml.contains("<presentation id=\"asset\""));
    }

    @Test
    public void exportIsRefusedWithoutSignIn() throws Exception
    {
        WebClientBrowser browser = new WebClientBrowser();
        // This browser never signed in.
        browser.get("/ui/KPI.xml?event=exportxml&targetid=KPI");
        assertEquals(403, browser.status());
    }
}
