/*
 * Checks launch in context from an asset record. The page's launch link must carry a URL built
 * from the current asset. An entry without an OMP links at once in the current window, while a
 * product entry first lists its OMPs and links only after one is chosen. openAsset both selects
 * the asset in the page and reads the same record from the server, so expected URLs use its stored
 * values.
 */
package psdi.webclient.beans.common;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * Launch in context from the assets application (LaunchEntryDataBean): a launch entry's console
 * URL made from the current asset, opened at once where it needs no OMP, else from the list of
 * the OMPs of its product.
 */
public class LaunchEntryDataBeanTest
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

    private MboRemote openAsset(String assetnum) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">" + assetnum + "<");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
        MboSetRemote set = MXServer.getMXServer().getMboSet("ASSET", MXServer.getMXServer().getSystemUserInfo());
        // The asset number is pasted into the where clause, so it must not contain a quote.
        set.setWhere("assetnum = '" + assetnum + "'");
        return set.getMbo(0);
    }

    @Test
    public void entryWithoutOmpOpensTheRecordsUrlInTheCurrentWindow() throws Exception
    {
        MboRemote asset = openAsset("PUMP100");
        String page = browser.event("click", "toolbar_launchsearch-pb", "");
        // The description is URL-encoded as UTF-8, and the separator is written as &amp; because
        // that is how it appears inside the page's href attribute.
        String url = "https://search.example.org/find?q=" + java.net.URLEncoder.encode(asset.getString("description"), "UTF-8")
            + "&amp;site=" + asset.getString("siteid");
        // The page is passed as the failure message, so a mismatch shows the whole page.
        assertTrue(page, page.contains("href=\"" + url + "\" target=\"_self\""));
    }

    @Test
    public void entryOfAProductLaunchesToTheChosenOmp() throws Exception
    {
        openAsset("PUMP100");
        String page = browser.event("click", "toolbar_launchmonitor-pb", "");
        // Both OMP hosts must be listed, and no link may carry the openurl class yet, since
        // nothing opens before an OMP is chosen.
        assertTrue(page.contains("mon1.example.org") && page.contains("mon2.example.org") && !page.contains("class=\"openurl\""));
        String row = browser.find("launchentries_table\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">mon2.example.org<");
        page = browser.event("launchselectedentry", "launchentries_table[R:" + row + "]", row);
        // The link goes to the second host with the asset number, and opens in the monitor window
        // rather than the current one.
        assertTrue(page, page.contains("href=\"https://mon2.example.org/monitor?asset=PUMP100\" target=\"monitor\""));
    }
}
