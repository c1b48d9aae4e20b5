/*
 * Drives the asset application through a WebClientBrowser against a server started once for the
 * class and stopped after all tests. Each test signs in, selects an asset from the result list and
 * fires page events, each given by an event name, a control id and a value. It then checks the
 * outcome in the page text or in rows read through mboSet. Events whose control is "asset" carry
 * another asset's number as their value, so the dialog works on that asset and not on the record
 * that is open. Several tests share seeded assets, and one reads its starting total before it
 * acts.
 */
package psdi.webclient.beans.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The asset beans, each reached from the asset application as a user reaches it: for the asset
 * of the record (the toolbar) or for a source or target asset that the event's value names.
 */
public class AssetBeansTest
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
        browser.signIn("maxadmin", "maxadmin");
        // Captures the list row index from the hidden value just before the link whose text is the
        // asset number, and selects that row with the index as both row suffix and value.
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">" + assetnum + "<");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
    }

    @Test
    public void newAssetIsKnownByItsUniqueIdAndTakesItsSitesOrganization() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("click", "toolbar_insert-pb", "");
        browser.event("setvalue", "main_assetnum-textbox", "UIDNEW1");
        browser.event("setvalue", "main_siteid-textbox", "EASTSITE");
        browser.event("click", "toolbar_save-pb", "");
        // The site named on the page decides the organization: EASTSITE is expected to give
        // MAINORG.
        MboRemote asset = mboSet("ASSET", "assetnum = 'UIDNEW1'").getMbo(0);
        assertEquals("MAINORG", asset.getString("orgid"));
        assertFalse(asset.isNull("assetuid"));
        // The unique id is expected both to be set and to equal the asset id.
        assertEquals(asset.getLong("assetuid"), asset.getLong("assetid"));
    }

    @Test
    public void workOrderOfATargetAssetIsMadeForThatAsset() throws Exception
    {
        openAsset("PUMP100");
        // PUMP100 is open, but the event names PUMP200, so the work order must be made for
        // PUMP200; the page has to show the dialog's description field first.
        String page = browser.event("srctgtwo", "asset", "PUMP200");
        assertTrue(page.contains("srctgtwo_description"));
        browser.event("setvalue", "srctgtwo_description-textbox", "Check target pump");
        page = browser.event("click", "srctgtwo_ok-pb", "");
        MboSetRemote wos = mboSet("WORKORDER", "description = 'Check target pump'");
        assertEquals("PUMP200", wos.getMbo(0).getString("assetnum"));
        // The confirmation message has to carry the number of the work order just found by its
        // description.
        assertTrue(page.contains("Work order " + wos.getMbo(0).getString("wonum") + " was created"));
    }

    @Test
    public void ticketOfTheRecordsAssetIsMadeFromTheToolbar() throws Exception
    {
        openAsset("FAN300");
        // The toolbar button takes the open record's asset, FAN300, and the ticket also carries
        // that asset's site.
        browser.event("click", "toolbar_srctgtticket-pb", "");
        browser.event("setvalue", "srctgtticket_description-textbox", "Fan rattles");
        browser.event("click", "srctgtticket_ok-pb", "");
        MboSetRemote tickets = mboSet("TICKET", "description = 'Fan rattles'");
        assertEquals("FAN300", tickets.getMbo(0).getString("assetnum"));
        assertEquals("MAINSITE", tickets.getMbo(0).getString("assetsiteid"));
    }

    @Test
    public void reportedDowntimeIsAddedToTheAssetsTotal() throws Exception
    {
        // The total is read before acting, so the check holds whatever downtime earlier tests have
        // added to PUMP200.
        double before = mboSet("ASSET", "assetnum = 'PUMP200'").getMbo(0).getDouble("totdowntime");
        openAsset("PUMP100");
        browser.event("reportdowntime", "asset", "PUMP200");
        browser.event("setvalue", "reportdowntime_startdate-textbox", "2024-03-01 08:00");
        browser.event("setvalue", "reportdowntime_enddate-textbox", "2024-03-01 10:30");
        browser.event("setvalue", "reportdowntime_code-textbox", "LEAK");
        browser.event("click", "reportdowntime_ok-pb", "");
        // A start and an end two and a half hours apart add 2.5 to the total, and a status row
        // with code LEAK holds the same 2.5.
        assertEquals(before + 2.5, mboSet("ASSET", "assetnum = 'PUMP200'").getMbo(0).getDouble("totdowntime"), 0.001);
        assertEquals(2.5, mboSet("ASSETSTATUS", "assetnum = 'PUMP200' and code = 'LEAK'").getMbo(0).getDouble("downtime"), 0.001);
    }

    @Test
    public void downtimeEndingBeforeItStartsIsRefused() throws Exception
    {
        openAsset("PUMP100");
        browser.event("reportdowntime", "asset", "FAN300");
        browser.event("setvalue", "reportdowntime_startdate-textbox", "2024-03-02 08:00");
        // The end lies a day before the start, so the dialog must refuse it with the message below
        // and write no status row.
        browser.event("setvalue", "reportdowntime_enddate-textbox", "2024-03-01 08:00");
        browser.event("setvalue", "reportdowntime_code-textbox", "BACKWARD");
        String page = browser.event("click", "reportdowntime_ok-pb", "");
        assertTrue(page.contains("The downtime cannot end before it starts."));
        assertTrue(mboSet("ASSETSTATUS", "code = 'BACKWARD'").isEmpty());
    }

    @Test
    public void editedDowntimeHistoryGivesTheAssetsTotal() throws Exception
    {
        openAsset("FAN300");
        // The dialog is opened from FAN300 for PUMP100 and must list the seeded BRKDWN row.
        String page = browser.event("managedowntime", "asset", "PUMP100");
        assertTrue(page.contains("BRKDWN"));
        // Expands the first history row so that its downtime field can be edited.
        browser.event("toggledetailstate", "mandwntime_view_assetstatus[R:0]", "0");
        browser.event("setvalue", "managedowntime_downtime-textbox", "6");
        browser.event("click", "managedowntime_ok-pb", "");
        assertEquals(6, mboSet("ASSETSTATUS", "assetstatusid = 902").getMbo(0).getDouble("downtime"), 0);
        // The asset total is expected to equal the edited 6, not the old total with 6 added to it.
        assertEquals(6, mboSet("ASSET", "assetnum = 'PUMP100'").getMbo(0).getDouble("totdowntime"), 0);
    }

    @Test
    public void workDetailsOfASourceAssetListItsWorkOrdersAndPMs() throws Exception
    {
        openAsset("PUMP200");
        String page = browser.event("viewworkdetails", "asset", "PUMP100");
        // PUMP200 is open, but the details belong to PUMP100: its work order W781 and its PM PM901
        // must be listed, while W782 must not.
        assertTrue(page.contains(">W781<"));
        assertTrue(page.contains(">PM901<"));
        assertFalse(page.contains(">W782<"));
    }

    @Test
    public void selectedOperatingAssetsAreMovedToTheirNewLocation() throws Exception
    {
        openAsset("PUMP100");
        browser.event("click", "toolbar_moveassets-pb", "");
        String page = browser.event("click", "ma_select-pb", "");
        // FAN300 must not be offered among the assets to move.
        assertFalse(page.contains(">FAN300<"));
        // refreshed before any classification filter was set
        page = browser.event("click", "selectmoreassets_refresh-pb", "");
        assertTrue(page, page.contains(">MOTOR400<"));
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">MOTOR400<");
        browser.event("toggleselectrow", "selectmoreassets_table[R:" + row + "]", row);
        page = browser.event("click", "selectmoreassets_ok-pb", "");
        // After OK, MOTOR400 must appear after the move table's id in the page, that is, as a row
        // of the move table.
        assertTrue(page.matches("(?s).*ma_table.*>MOTOR400<.*"));
        browser.event("click", "ma_select-pb", "");
        // Selects the same row again; adding MOTOR400 a second time must not give it a second row.
        browser.event("toggleselectrow", "selectmoreassets_table[R:" + row + "]", row);
        page = browser.event("click", "selectmoreassets_ok-pb", "");
        // Splitting with limit -1 keeps trailing empty pieces, so the number of pieces minus one
        // is the number of times MOTOR400 occurs, here exactly once.
        assertEquals(1, page.split(">MOTOR400<", -1).length - 1);
        browser.event("toggledetailstate", "ma_table[R:0]", "0");
        // picked from the New Location field's lookup
        browser.event("selectvalue", "ma_newloc-textbox", "");
        // Captures the lookup row index of BOILERROOM from the row id that comes before its link.
        String location = browser.find("locations\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">BOILERROOM<");
        browser.event("selectrecord", "locations[R:" + location + "]", location);
        // The picked location must first show in the field, and only then is the move confirmed.
        assertEquals("BOILERROOM", browser.field("ma_newloc-textbox"));
        browser.event("click", "ma_ok-pb", "");
        assertEquals("BOILERROOM", mboSet("ASSET", "assetnum = 'MOTOR400'").getMbo(0).getString("location"));
    }

    @Test
    public void aLocationPickedAfterARefusedOneEndsTheRefusal() throws Exception
    {
        openAsset("PUMP100");
        browser.event("click", "toolbar_moveassets-pb", "");
        browser.event("click", "ma_select-pb", "");
        browser.toggleRow("selectmoreassets_table", "MOTOR400");
        browser.event("click", "selectmoreassets_ok-pb", "");
        browser.event("toggledetailstate", "ma_table[R:0]", "0");
        String page = browser.event("setvalue", "ma_newloc-textbox", "NOWHERE");
        // A location that does not exist is refused with a message naming it and the field.
        assertTrue(page, page.contains("NOWHERE is not a valid location for NEWLOCATION."));
        browser.event("click", "msgbox_close-pb", "");
        browser.event("selectvalue", "ma_newloc-textbox", "");
        String location = browser.find("locations\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">ROOF1<");
        page = browser.event("selectrecord", "locations[R:" + location + "]", location);
        assertEquals("ROOF1", browser.field("ma_newloc-textbox"));
        // Picking a valid location after the refusal must leave no trace of NOWHERE on the page,
        // and the move must then go through with ROOF1.
        assertFalse(page, page.contains("NOWHERE"));
        browser.event("click", "ma_ok-pb", "");
        assertEquals("ROOF1", mboSet("ASSET", "assetnum = 'MOTOR400'").getMbo(0).getString("location"));
    }
}
