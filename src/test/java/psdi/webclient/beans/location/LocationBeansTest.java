/*
 * Drives the locations application in a WebClientBrowser session and checks results in the page or
 * in LOCATIONS, LOCSYSTEM and TICKET rows read through mboSet. The open helper starts a fresh
 * session, asserts that CENTRAL is missing from the list, selects the location and returns its
 * page. setPrimary builds on open to edit a system's primary flag in the manage systems dialog.
 * Tests that change stored rows directly restore them in a finally block, so later tests see the
 * same data whatever the outcome: ROOF1's due date and type, and NETWORK's primary flag.
 */
package psdi.webclient.beans.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The locations application through the browser: its list without storerooms, a service request
 * made from a location, its systems, its meters, and the actions its rules refuse.
 */
public class LocationBeansTest
{
    /**
     * Not final because open replaces it, so a test that opens two locations works in two separate
     * sessions.
     */
    private WebClientBrowser browser = new WebClientBrowser();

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

    /** Signs in, opens the locations application and the record of the location. */
    private String open(String location) throws Exception
    {
        // A fresh session each time, so opening a second location in one test starts again from
        // the list.
        browser = new WebClientBrowser();
        browser.signIn("maxadmin", "maxadmin");
        String list = browser.event("loadapp", "", "location");
        assertFalse(list, list.contains(">CENTRAL<"));
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">" + location + "<");
        // Fails with the list page as its message when the location has no link in the list.
        assertTrue(list, row != null);
        return browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
    }

    @Test
    public void serviceRequestIsMadeFromTheLocation() throws Exception
    {
        open("BOILERROOM");
        String page = browser.event("click", "toolbar_createsr-pb", "");
        browser.event("setvalue", "createsr_class-textbox", "SR");
        // The page after OK carries the confirmation with the new ticket id, checked below.
        page = browser.event("click", "createsr_ok-pb", "");
        MboSetRemote tickets = mboSet("TICKET", "location = 'BOILERROOM' and class = 'SR'");
        assertEquals(1, tickets.count());
        // The request takes the location's description.
        assertEquals("Boiler room", tickets.getMbo(0).getString("description"));
        assertTrue(page, page.contains("Service request " + tickets.getMbo(0).getString("ticketid") + " was created."));
    }

    @Test
    public void dueDateIsSavedWithTheLocation() throws Exception
    {
        open("BLDG1");
        // Only non-null is asserted here; how the stored date reads back is checked by the next
        // test.
        browser.event("setvalue", "main_duedate-textbox", "2027-03-01");
        browser.event("click", "toolbar_save-pb", "");
        assertFalse(mboSet("LOCATIONS", "location = 'BLDG1'").getMbo(0).isNull("pluscduedate"));
    }

    @Test
    public void dueDateIsShownAndKeptByAPlainSave() throws Exception
    {
        MboSetRemote locs = mboSet("LOCATIONS", "location = 'ROOF1'");
        // Set directly so the page must show what is stored; the date comes back with a 00:00:00
        // time part.
        locs.getMbo(0).setValue("pluscduedate", "2027-05-01");
        locs.save();
        try
        {
            open("ROOF1");
            assertEquals("2027-05-01 00:00:00", browser.field("main_duedate-textbox"));
            // A save with no edits must leave the stored value unchanged.
            browser.event("click", "toolbar_save-pb", "");
            assertEquals("2027-05-01 00:00:00", mboSet("LOCATIONS", "location = 'ROOF1'").getMbo(0).getString("pluscduedate"));
        }
        finally
        {
            locs = mboSet("LOCATIONS", "location = 'ROOF1'");
            // Reset to null whatever the assertions did, since other tests open ROOF1 too.
            locs.getMbo(0).setValueNull("pluscduedate");
            locs.save();
        }
    }

    @Test
    public void locationInEverySystemCannotBeAdded() throws Exception
    {
        open("PUMPHOUSE");
        String page = browser.event("click", "toolbar_addsys-pb", "");
        // PUMPHOUSE is in every system, so it is refused; BOILERROOM is not, and its dialog offers
        // NETWORK.
        assertTrue(page, page.contains("The location is already in every system of its site."));
        open("BOILERROOM");
        page = browser.event("click", "toolbar_addsys-pb", "");
        assertTrue(page, page.contains("addsys_close-pb") && page.contains(">NETWORK<"));
    }

    @Test
    public void meterReadingsNeedMeters() throws Exception
    {
        open("PUMPHOUSE");
        String page = browser.event("click", "toolbar_metread-pb", "");
        assertTrue(page, page.contains("metread_close-pb") && page.contains("RUNHOURS"));
        page = browser.event("click", "toolbar_methist-pb", "");
        // PUMPHOUSE has a RUNHOURS meter but no readings, so the reading dialog opens while the
        // history is refused; ROOF1 has no meter, so even the readings are refused.
        assertTrue(page, page.contains("The meters of location PUMPHOUSE have no readings."));
        open("ROOF1");
        page = browser.event("click", "toolbar_metread-pb", "");
        assertTrue(page, page.contains("Location ROOF1 has no meters."));
    }

    @Test
    public void assemblyStructureNeedsAnOperatingLocation() throws Exception
    {
        MboSetRemote locs = mboSet("LOCATIONS", "location = 'ROOF1'");
        // ROOF1 is made non-operating for this test only; the finally block sets OPERATING back.
        locs.getMbo(0).setValue("type", "COURIER");
        locs.save();
        try
        {
            open("ROOF1");
            String page = browser.event("click", "toolbar_applyias-pb", "");
            assertTrue(page, page.contains("An item assembly structure can be applied only to an operating location; ROOF1 is not one."));
        }
        finally
        {
            locs = mboSet("LOCATIONS", "location = 'ROOF1'");
            locs.getMbo(0).setValue("type", "OPERATING");
            locs.save();
        }
    }

    /** Sets the primary flag of the system in the manage systems dialog of PUMPHOUSE and presses OK (the application's save writes it). */
    private String setPrimary(String systemid, String flag) throws Exception
    {
        open("PUMPHOUSE");
        String page = browser.event("click", "toolbar_managesystems-pb", "");
        // Captures the row index of the system in the grid; the pattern allows any attributes
        // between the row id and the link.
        String row = browser.find("managesystems_grid1_1_1_locsystem_table\\[R:(\\d+)\\]\"[^<]*<input[^>]*><button type=\"submit\" class=\"link\">" + systemid + "<");
        assertTrue(page, row != null);
        // Opens that row's detail section, where the primary flag field is.
        browser.event("toggledetailstate", "managesystems_grid1_1_1_locsystem_table[R:" + row + "]", row);
        browser.event("setvalue", "managesystems_det_primarysystem-textbox", flag);
        return browser.event("click", "managesystems_ok-pb", "");
    }

    static boolean primary(String systemid) throws Exception
    {
        return mboSet("LOCSYSTEM", "systemid = '" + systemid + "'").getMbo(0).getBoolean("primarysystem");
    }

    @Test
    public void systemsAreSavedOnlyFromOnePrimarySystemASite() throws Exception
    {
        try
        {
            // NETWORK's flag is set and saved first; clearing PRIMARY's flag is then expected to
            // be refused with the exactly-one message, leaving PRIMARY flagged.
            setPrimary("NETWORK", "Y");
            browser.event("click", "toolbar_save-pb", "");
            assertTrue(primary("NETWORK"));
            String page = setPrimary("PRIMARY", "N");
            assertTrue(page, page.contains("Site MAINSITE must have exactly one primary system."));
            assertTrue(primary("PRIMARY"));
        }
        finally
        {
            // Clears NETWORK's flag directly whatever happened, restoring the starting data.
            MboSetRemote systems = mboSet("LOCSYSTEM", "systemid = 'NETWORK'");
            systems.getMbo(0).setValue("primarysystem", false);
            systems.save();
        }
    }
}
