/*
 * Drives the inventory usage application through a WebClientBrowser session and checks the saved
 * outcome by reading INVBALANCES, INVUSE, MATUSETRANS and INVUSELINESPLIT through mboSet. The
 * changeStatus helper opens a signed-in session, picks the usage from the result list, fills its
 * change status dialog and returns the page shown after OK. Tests compare balances and statuses
 * taken before and after that call, or look for a refusal message in the page. They rely on usages
 * 9601 to 9604 and item NUT20 in bins B1 and B2 being present.
 */
package psdi.webclient.beans.invusage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.webclient.system.controller.WebClientBrowser;

/**
 * Inventory usage through the browser: a usage completed through its change status dialog issues
 * its lines, a line above its bin's balance is split over the bins first, and the status changes
 * its rules refuse.
 */
public class InvUsageBeansTest
{
    /**
     * Not final because changeStatus replaces it, so a test that clicks further after changeStatus
     * acts in the session that opened the dialog.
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

    /**
     * Balance of NUT20 in one bin from the first matching row; read before and after a change to
     * measure what was issued.
     */
    static double curbal(String bin) throws Exception
    {
        return mboSet("INVBALANCES", "itemnum = 'NUT20' and binnum = '" + bin + "'").getMbo(0).getDouble("curbal");
    }

    static String status(String invusenum) throws Exception
    {
        return mboSet("INVUSE", "invusenum = '" + invusenum + "'").getMbo(0).getString("status");
    }

    /** Opens the usage and asks its change status dialog for the status. */
    private String changeStatus(String invusenum, String status) throws Exception
    {
        // A new session on each call, so a second call in one test starts from a fresh sign-in and
        // not from the first call's dialog.
        browser = new WebClientBrowser();
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "invusage");
        // The captured value is both the row index in the list control's id and the value of the
        // selectrecord event.
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">" + invusenum + "<");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
        browser.event("click", "toolbar_complete-pb", "");
        browser.event("setvalue", "status_status-textbox", status);
        return browser.event("click", "status_ok-pb", "");
    }

    @Test
    public void completedUsageIssuesItsLine() throws Exception
    {
        double before = curbal("B2");
        changeStatus("9602", "COMPLETE");
        assertEquals("COMPLETE", status("9602"));
        // Exact match (delta 0): for example a balance of 10 before must read 7 after.
        assertEquals(before - 3, curbal("B2"), 0);
        // One issue transaction only, its quantity negative because stock leaves the bin.
        assertEquals(1, mboSet("MATUSETRANS", "itemnum = 'NUT20' and binnum = 'B2' and quantity = -3").count());
    }

    @Test
    public void lineAboveItsBinIsSplitOverTheBins() throws Exception
    {
        double b1 = curbal("B1");
        double b2 = curbal("B2");
        changeStatus("9601", "COMPLETE");
        // Completing 9601 opens the split dialog; its auto button must propose B2 with 20.
        String page = browser.event("click", "splitusageqty_auto-pb", "");
        assertTrue(page, page.contains(">B2</") && page.contains(">20</"));
        page = browser.event("click", "splitusageqty_ok-pb", "");
        assertTrue(page, page.contains("The status of usage 9601 was changed."));
        assertEquals("COMPLETE", status("9601"));
        // Splits add up to 70, and both bins together lose exactly 70: for example balances of 50
        // and 30 must sum to 10 afterwards.
        assertEquals(70, mboSet("INVUSELINESPLIT", "invuselineid = 9601").sum("quantity"), 0);
        assertEquals(b1 + b2 - 70, curbal("B1") + curbal("B2"), 0);
    }

    @Test
    public void usageWithoutLinesIsNotCompleted() throws Exception
    {
        String page = changeStatus("9603", "COMPLETE");
        assertTrue(page, page.contains("Usage 9603 has no lines."));
        assertEquals("ENTERED", status("9603"));
    }

    @Test
    public void cancelledUsageStaysCancelled() throws Exception
    {
        // Two separate sessions: the first cancels 9604, the second tries to complete it and must
        // leave CANCELLED.
        changeStatus("9604", "CANCELLED");
        assertEquals("CANCELLED", status("9604"));
        String page = changeStatus("9604", "COMPLETE");
        assertTrue(page, page.contains("Usage 9604 is CANCELLED: its status cannot be changed."));
        assertEquals("CANCELLED", status("9604"));
    }
}
