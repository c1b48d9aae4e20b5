/*
 * Opens asset DRILL1 and goes through the page to its location drilldown, then picks location
 * ROOF1 in the location tree and confirms. After the save, the asset is read back from the server
 * to check that ROOF1 was stored as its location.
 */
package psdi.webclient.beans.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The location and asset drilldown, opened from the asset's location field: the location
 * selected in its tree of locations becomes the asset's.
 */
public class AssetLocDrilldownBeanTest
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
    public void selectedLocationBecomesTheAssets() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "asset");
        browser.selectFromList("DRILL1");
        String page = browser.event("click", "main_locdrilldown-pb", "");
        // it starts from the asset, among the assets of its location
        assertTrue(page.matches("(?s).*id=\"drilldown_asset\".*>DRILL1<.*"));
        // The pattern captures the row index of the ROOF1 link in the location table; that index
        // is then both the control's row and the event's value.
        String row = browser.find("drilldown_location\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">ROOF1<");
        browser.event("selectrecord", "drilldown_location[R:" + row + "]", row);
        browser.event("click", "assetlocdrilldown_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        // The check reads the database through a fresh set under the system user, not the
        // browser's data.
        MboSetRemote assets = MXServer.getMXServer().getMboSet("ASSET", MXServer.getMXServer().getSystemUserInfo());
        assets.setWhere("assetnum = 'DRILL1'");
        assertEquals("ROOF1", assets.getMbo(0).getString("location"));
    }
}
