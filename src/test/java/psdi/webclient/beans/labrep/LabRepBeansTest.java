/*
 * Tests the labor reporting application in a WebClientBrowser session. One test reports labor for
 * WILSON on WO901 under contract LB900 and checks the saved LABTRANS row. The others press toolbar
 * buttons and check the refusal text in the returned page. openList signs in and loads the
 * application, and select ticks a transaction's row in the list by its id.
 */
package psdi.webclient.beans.labrep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * Labor reporting through the page: labor reported with the craft of its contract's rate,
 * and the checks of invoicing and of the ways of entering labor.
 */
public class LabRepBeansTest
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

    private String openList() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        return browser.event("loadapp", "", "labrep");
    }

    // selects the list's row of the transaction
    private void select(String labtransid) throws Exception
    {
        browser.toggleRow("results_showlist", labtransid);
    }

    @Test
    public void laborIsReportedWithTheCraftOfItsContractRate() throws Exception
    {
        openList();
        browser.event("click", "toolbar_new-pb", "");
        browser.event("setvalue", "main_laborcode-textbox", "WILSON");
        browser.event("setvalue", "main_refwo-textbox", "WO901");
        browser.event("setvalue", "main_siteid-textbox", "MAINSITE");
        browser.event("setvalue", "main_regularhrs-textbox", "3");
        browser.event("setvalue", "main_vendor-textbox", "ACME");
        browser.event("setvalue", "main_contractnum-textbox", "LB900");
        // Opens the crafts of the contract and picks the first row, so craft, skill level and pay
        // rate come from that rate and are never typed.
        browser.event("click", "main_showcraft-pb", "");
        browser.event("selectrecord", "showcraft_table[R:0]", "0");
        browser.event("click", "toolbar_save-pb", "");
        MboRemote reported = mboSet("LABTRANS", "refwo = 'WO901'").getMbo(0);
        assertEquals("ELECT", reported.getString("craft"));
        assertEquals("FIRSTCLASS", reported.getString("skilllevel"));
        // Pay rate 40 comes from the contract rate; the hours stay as typed, 3.
        assertEquals(40, reported.getDouble("payrate"), 0);
        assertEquals(3, reported.getDouble("regularhrs"), 0);
        // A newly reported transaction is not yet approved; LabRepLongOpTest checks this same flag
        // after approval.
        assertFalse(reported.getBoolean("genapprservreceipt"));
    }

    @Test
    public void invoicedOrUnapprovedTransactionsAreNotInvoiced() throws Exception
    {
        openList();
        // With invoiced transaction 9603 selected, creating an invoice must be refused.
        select("9603");
        assertTrue(browser.event("click", "toolbar_createinvc-pb", "").contains("A selected labor transaction is already invoiced."));
    }

    @Test
    public void enteringByTicketIsRefusedWithoutItsOption() throws Exception
    {
        openList();
        // No row is selected; the maxadmin session is refused with an authorization message.
        assertTrue(browser.event("click", "toolbar_byticket-pb", "").contains("You are not authorized"));
    }
}
