package psdi.plusc.webclient.beans.workorder;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.webclient.system.controller.WebClientBrowser;

/**
 * Check tool status from work order tracking: the query fields find tool assets only.
 */
public class PlusCCheckToolStatBeanTest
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

    @Test
    public void queryFieldsFindToolAssetsOnly() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "wotrack");
        browser.event("click", "toolbar_pluschktl-pb", "");
        // The serial number must find both tool assets, while TROLLER9 must stay out.
        browser.event("setvalue", "toolquery_serialnum-textbox", "TW-000");
        String page = browser.event("click", "toolquery_search-pb", "");
        assertTrue(page, page.contains("TWRENCH1") && page.contains("TWRENCH2"));
        assertFalse(page, page.contains("TROLLER9"));
        // The serial number is cleared first so that the item number alone selects the result.
        browser.event("setvalue", "toolquery_serialnum-textbox", "");
        browser.event("setvalue", "toolquery_itemnum-textbox", "TWRENCH2");
        page = browser.event("click", "toolquery_search-pb", "");
        assertTrue(page, page.contains("TWRENCH2") && !page.contains("TWRENCH1"));
    }
}
