/*
 * Picks linear assets as stops of a route through the Select Linear Assets dialog, then checks the
 * saved ROUTE_STOP and ROUTES records. The one test first proves that Add with nothing selected is
 * refused. It then adds the first linked asset, follows that row's link, and cancels. Reopening
 * the dialog lists the links of the new path asset, and the first of those is confirmed with OK
 * before the route is saved.
 */
package psdi.webclient.beans.route;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * Linear assets selected for a route through the page: the linked asset picked becomes the
 * route's next stop; following a link moves the path asset, whose links the dialog lists when
 * opened again; nothing picked is refused.
 */
public class RouteBeansTest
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
    public void linkedAssetsBecomeStops() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "routes");
        browser.selectFromList("PIPE1");
        browser.event("click", "toolbar_sellinearassets-pb", "");
        // Add with no row selected answers with this message and changes nothing.
        assertTrue(browser.event("click", "sellinearassets_add-pb", "").contains("Select the linear assets to add as stops."));
        browser.event("click", "msgbox_close-pb", "");
        browser.event("toggleselectrow", "sellinearassets_table[R:0]", "0");
        browser.event("click", "sellinearassets_add-pb", "");
        // Following the row's link makes that asset the path asset, so the dialog, opened again
        // after Cancel, lists its links; FAN300 is one of them.
        browser.event("gotolinearassetrel", "sellinearassets_table[R:0]", "0");
        browser.event("click", "sellinearassets_cancel-pb", "");
        assertTrue(browser.event("click", "toolbar_sellinearassets-pb", "").contains(">FAN300<"));
        // Selecting and confirming with OK adds the second stop; the save below stores both stops.
        browser.event("toggleselectrow", "sellinearassets_table[R:0]", "0");
        browser.event("click", "sellinearassets_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        // The order by is part of the where text given to mboSet, so the stops come back in
        // sequence.
        MboSetRemote stops = mboSet("ROUTE_STOP", "route = 'PIPE1' order by stopsequence");
        assertEquals(2, stops.count());
        assertEquals("PUMP200", stops.getMbo(0).getString("assetnum"));
        // The first stop added gets sequence 10.
        assertEquals(10, stops.getMbo(0).getInt("stopsequence"));
        assertEquals("FAN300", stops.getMbo(1).getString("assetnum"));
        assertEquals("PUMP200", mboSet("ROUTES", "route = 'PIPE1'").getMbo(0).getString("pathassetnum"));
    }
}
