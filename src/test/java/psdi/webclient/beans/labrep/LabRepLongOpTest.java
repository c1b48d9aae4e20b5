package psdi.webclient.beans.labrep;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.webclient.system.controller.WebClientBrowser;

/**
 * Approve Labor through the page as a long operation: its wait dialog polled with Refresh until
 * the approval is saved, and a second long operation in the same session.
 */
public class LabRepLongOpTest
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

    private static boolean approved(String labtransid) throws Exception
    {
        // Read from the database, so this checks what the long operation saved rather than what
        // the page shows.
        return mboSet("LABTRANS", "labtransid = " + labtransid).getMbo(0).getBoolean("genapprservreceipt");
    }

    // selects the transaction's row, approves it and refreshes the wait dialog until it closes
    private void approve(String labtransid) throws Exception
    {
        browser.toggleRow("results_showlist", labtransid);
        String page = browser.event("click", "toolbar_apprlabor-pb", "");
        // At most 300 refreshes 100 ms apart, about 30 seconds. The loop stops as soon as the page
        // no longer offers the wait dialog's Refresh.
        for (int i = 0; i < 300 && page.contains("longopwait_refresh"); i++)
        {
            Thread.sleep(100);
            page = browser.event("click", "longopwait_refresh-pb", "");
        }
        // Still waiting after the limit fails here, instead of checking an approval that was not
        // yet saved.
        assertFalse(page.contains("longopwait_refresh"));
    }

    @Test
    public void approvingLaborWaitsForTheLongOperationAndSavesTheApproval() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "labrep");
        approve("9611");
        assertTrue(approved("9611"));
    }

    @Test
    public void aSecondLongOperationOfTheSessionRuns() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "labrep");
        approve("9612");
        // Starts only after the first operation's wait dialog has closed, in the same session.
        approve("9613");
        assertTrue(approved("9613"));
    }
}
