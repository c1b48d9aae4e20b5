/*
 * Checks the work views of the asset application by the records each one lists. Each test signs
 * in, opens an asset from the result list and opens a view. It then tests the returned page for
 * record texts with lists, sometimes after changing a filter field and asking again.
 */
package psdi.webclient.beans.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The common data beans, each opened from the asset application as a user opens it: the work of
 * an asset, of its location and of its configuration item.
 */
public class CommonBeansTest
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

    private void openAsset(String assetnum) throws Exception
    {
        // The asset's link is looked up in the page right after sign-in, so the signed-in start
        // page must already show the asset results list.
        browser.signIn("maxadmin", "maxadmin");
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">" + assetnum + "<");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
    }

    private static boolean lists(String page, String table, String record)
    {
        // True when the table's name appears anywhere before the record's text written as
        // >record<. Both arguments are pasted into the pattern as regular expressions, and (?s)
        // lets the match run across lines.
        return page.matches("(?s).*" + table + ".*>" + record + "<.*");
    }

    @Test
    public void workOfAnAssetTakesInItsChildrenWhenAsked() throws Exception
    {
        openAsset("PUMP100");
        String page = browser.event("click", "toolbar_viewwork-pb", "");
        assertTrue(lists(page, "viewwork_table", "W781"));
        assertTrue(lists(page, "viewwork_table", "784"));
        // Child work W782 is left out until show-children is set to Y and the view is refreshed.
        assertFalse(lists(page, "viewwork_table", "W782"));
        browser.event("setvalue", "viewwork_showchildren-textbox", "Y");
        page = browser.event("click", "viewwork_refresh-pb", "");
        assertTrue(lists(page, "viewwork_table", "W782"));
    }

    @Test
    public void workOfTheLocationIsFilteredToCurrentWork() throws Exception
    {
        openAsset("PUMP200");
        String page = browser.event("click", "toolbar_viewlocwork-pb", "");
        assertTrue(lists(page, "viewlocwork_table", "W786"));
        assertTrue(lists(page, "viewlocwork_table", "784"));
        // The field's reply page is checked directly: with the history flag at N, W786 drops out
        // while W781 stays.
        page = browser.event("setvalue", "viewlocwork_historyflag_-2-textbox", "N");
        assertFalse(lists(page, "viewlocwork_table", "W786"));
        assertTrue(lists(page, "viewlocwork_table", "W781"));
    }

    @Test
    public void workOfTheConfigurationItemIsOnlyItsOwn() throws Exception
    {
        openAsset("PUMP100");
        String page = browser.event("click", "toolbar_viewciwork-pb", "");
        assertTrue(lists(page, "viewciwork_table", "W781"));
        // Work 784 is in the asset and location views but not here, which separates
        // configuration-item work from the asset's.
        assertFalse(lists(page, "viewciwork_table", "784"));
    }
}
