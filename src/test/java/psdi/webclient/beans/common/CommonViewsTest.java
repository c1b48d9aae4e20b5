/*
 * Opens the asset application's side views, each from a field, image or toolbar button of a chosen
 * asset. It checks what they show, and for the dialogs that change data, what the save stores.
 * Record texts are checked in the returned page. Stored values are read back with mboSet outside
 * the browser.
 */
package psdi.webclient.beans.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import java.text.SimpleDateFormat;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The common views opened from a field or image of the asset application: the asset a field
 * names, a record's image and the storerooms of the rotating item.
 */
public class CommonViewsTest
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
        // The asset's link is found in the page right after sign-in, so the start page must list
        // it.
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">" + assetnum + "<");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
    }

    @Test
    public void parentFieldShowsTheParentAssetThroughItsLookupKeys() throws Exception
    {
        openAsset("KROLLER1");
        // The event names the parent field, so the details are those of the asset in that field,
        // RKFRAME1, not of KROLLER1 itself.
        String page = browser.event("viewassetdetails", "main_parent", "");
        assertTrue(page.contains("value=\"RKFRAME1\""));
        assertTrue(page.contains("Conveyor frame"));
    }

    @Test
    public void deployedDetailsOfAnAssetAreRefusedWithoutTheOption() throws Exception
    {
        openAsset("KROLLER1");
        String page = browser.event("viewassetdetails", "main_assetnum", "");
        assertTrue(page.contains("Conveyor roller"));
        page = browser.event("click", "viewassetdetails_deployed-pb", "");
        assertTrue(page.contains("You are not authorized to take this action."));
    }

    @Test
    public void imageOfTheRecordIsShown() throws Exception
    {
        openAsset("KROLLER1");
        String page = browser.event("viewimage", "main_image-recordimage", "");
        // The image path must end in the record id 981 and the file name, with any text allowed in
        // the segment after viewimage_image.
        assertTrue(page.matches("(?s).*viewimage_image.*/recordimage/viewimage_image[^/]*/981/kroller.png.*"));
    }

    @Test
    public void itemAvailabilityListsTheStoreroomsOfExactlyThatItem() throws Exception
    {
        openAsset("KROLLER1");
        String page = browser.event("viewitemavailability", "main_itemnum", "");
        assertTrue(page.contains(">KSTORE<"));
        assertTrue(page.contains(">CENTRAL<"));
        // KSTORE and CENTRAL must be listed, while KROLLERX must not.
        assertFalse(page.contains(">KROLLERX<"));
    }

    @Test
    public void contractsAreThoseOfTheAssetTheFieldNames() throws Exception
    {
        openAsset("KROLLER1");
        // Contracts come from the asset named in the parent field, so KW982 is shown and KW981 is
        // not.
        String page = browser.event("viewcontracts", "main_parent", "");
        assertTrue(page.contains(">KW982<"));
        assertFalse(page.contains(">KW981<"));
    }

    @Test
    public void ownWorkLogEntriesAreChangedAndDeletedWithTheAsset() throws Exception
    {
        openAsset("RKFRAME1");
        browser.event("click", "toolbar_modifydeleteworklog-pb", "");
        // Opening row 0's details points the summary field at that entry. Rows 0 and 2 must be the
        // entries 9811 and 9813 checked after the save.
        browser.event("toggledetailstate", "modifydeleteworklog_table[R:0]", "0");
        browser.event("setvalue", "modifydeleteworklog_summary-textbox", "Frame bolts torqued");
        browser.event("toggledeleterow", "modifydeleteworklog_table[R:2]", "2");
        browser.event("click", "modifydeleteworklog_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        assertEquals("Frame bolts torqued", mboSet("WORKLOG", "worklogid = 9811").getMbo(0).getString("description"));
        // After the save, entry 9813 is gone and 9811 carries the new summary.
        assertTrue(mboSet("WORKLOG", "worklogid = 9813").isEmpty());
    }

    @Test
    public void workLogEntryOfAnotherUserStaysAsWritten() throws Exception
    {
        openAsset("RKFRAME1");
        browser.event("click", "toolbar_modifydeleteworklog-pb", "");
        // Row 1 is entry 9812, written by another user: editing and deleting it are both refused,
        // and it still holds its old description after the save.
        browser.event("toggledetailstate", "modifydeleteworklog_table[R:1]", "1");
        String page = browser.event("setvalue", "modifydeleteworklog_summary-textbox", "Changed by another");
        assertTrue(page.contains("The DESCRIPTION field of the WORKLOG record is read-only."));
        page = browser.event("toggledeleterow", "modifydeleteworklog_table[R:1]", "1");
        assertTrue(page.contains("The WORKLOG record cannot be deleted."));
        browser.event("click", "modifydeleteworklog_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        assertEquals("Frame invoice checked", mboSet("WORKLOG", "worklogid = 9812").getMbo(0).getString("description"));
    }

    @Test
    public void pickedPersonGroupOwnsTheAssetOnceSaved() throws Exception
    {
        openAsset("KROLLER1");
        browser.event("click", "toolbar_owner-pb", "");
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">KELEC<");
        // The group's row index comes from its link text, so the test does not depend on the
        // lookup's sort order.
        browser.event("selectrecord", "owner_groups[R:" + row + "]", row);
        browser.event("click", "toolbar_save-pb", "");
        assertEquals("KELEC", mboSet("ASSET", "assetnum = 'KROLLER1'").getMbo(0).getString("ownergroup"));
    }

    @Test
    public void meterReadingGeneratesTheWorkOfDuePMsOnly() throws Exception
    {
        openAsset("KPRESS1");
        browser.event("click", "toolbar_autowogen-pb", "");
        browser.event("toggledetailstate", "autowogen_table[R:0]", "0");
        // A reading of 1200 is entered on the first meter row. After the save, the meter's last
        // reading must be 1200, KPM1 must have made a work order for KPRESS1, and KPM2 must have
        // made none.
        browser.event("setvalue", "autowogen_reading-textbox", "1200");
        browser.event("click", "autowogen_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        assertEquals(1200, mboSet("ASSETMETER", "assetmeterid = 981").getMbo(0).getDouble("lastreading"), 0);
        assertEquals("KPRESS1", mboSet("WORKORDER", "pmnum = 'KPM1'").getMbo(0).getString("assetnum"));
        assertTrue(mboSet("WORKORDER", "pmnum = 'KPM2'").isEmpty());
        // The PM's next date is formatted by day in the JVM's default time zone before being
        // compared.
        assertEquals("2024-01-31", new SimpleDateFormat("yyyy-MM-dd").format(mboSet("PM", "pmnum = 'KPM1'").getMbo(0).getDate("nextdate")));
    }

    @Test
    public void workDetailsOfAConfigurationItemListItsWorkOrders() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        // Loads the configuration item application and picks KCI1 from its own result list; W781,
        // which is asset work, must stay off this list.
        browser.event("loadapp", "", "ci");
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">KCI1<");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
        String page = browser.event("click", "toolbar_viewwopmsci-pb", "");
        assertTrue(page.contains(">KW1<"));
        assertFalse(page.contains(">W781<"));
    }
}
