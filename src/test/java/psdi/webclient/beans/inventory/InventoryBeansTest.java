/*
 * Drives the inventory application in a browser session, then checks balances, totals and
 * transactions read through the static mboSet helper. openBolts signs in, loads the application
 * and selects BOLT10. The tests then open the adjust-balance, reconcile or reservations dialog
 * from the toolbar. The adjustment tests read the balance first and assert against that reading,
 * so they do not depend on the value that earlier tests leave. The reconcile test sets a physical
 * count itself and asserts the balance and transaction that follow from it.
 */
package psdi.webclient.beans.inventory;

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
 * The inventory application's dialogs through the browser: adjust a current balance, reconcile
 * the balances to their counts, the reservations of the user's storeroom.
 */
public class InventoryBeansTest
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

    static double curbal(String bin) throws Exception
    {
        // Current balance of BOLT10 in the given bin, from the first matching row.
        return mboSet("INVBALANCES", "itemnum = 'BOLT10' and binnum = '" + bin + "'").getMbo(0).getDouble("curbal");
    }

    /** Signs in, opens the inventory application and the record of BOLT10 in CENTRAL. */
    private String openBolts() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "inventor");
        // The row index is taken from the hidden input's value just before BOLT10's link, since
        // results_showlist expects it both in the id and as the value.
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">BOLT10<");
        return browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
    }

    @Test
    public void adjustedBalanceIsSavedWithItsTransaction() throws Exception
    {
        double total = mboSet("INVENTORY", "inventoryid = 9301").getMbo(0).getDouble("curbaltotal");
        double before = curbal("A2");
        openBolts();
        browser.event("click", "toolbar_adjcurbal-pb", "");
        // Expands row 1, the A2 balance that the checks read, so that the new-balance field is
        // that row's.
        browser.event("toggledetailstate", "adjcurbal_table[R:1]", "1");
        // The cast drops any fraction before 15 is added: a balance of 40.0 is sent as "55".
        browser.event("setvalue", "adjcurbal_newcurbal-textbox", String.valueOf((int) before + 15));
        browser.event("click", "adjcurbal_ok-pb", "");
        assertEquals(before + 15, curbal("A2"), 0);
        // The inventory total grows by the same 15, and one CURBALADJ transaction records quantity
        // 15.
        assertEquals(total + 15, mboSet("INVENTORY", "inventoryid = 9301").getMbo(0).getDouble("curbaltotal"), 0);
        MboRemote tr = mboSet("INVTRANS", "transtype = 'CURBALADJ' and binnum = 'A2'").getMbo(0);
        assertEquals(15, tr.getDouble("quantity"), 0);
    }

    @Test
    public void reconcileTakesEachBalanceToItsCount() throws Exception
    {
        MboSetRemote bals = mboSet("INVBALANCES", "itemnum = 'BOLT10' and binnum = 'A1'");
        // The count of 52 is saved before the page opens; the asserted RECBALADJ quantity of -8
        // means that A1 held 60 before the reconcile (52 - 60 = -8).
        bals.getMbo(0).setValue("physcnt", 52.0);
        bals.save();
        openBolts();
        browser.event("click", "toolbar_reconcile-pb", "");
        browser.event("click", "reconcile_ok-pb", "");
        assertEquals(52, curbal("A1"), 0);
        assertEquals(1, mboSet("INVTRANS", "transtype = 'RECBALADJ' and binnum = 'A1' and quantity = -8").count());
    }

    @Test
    public void reservationsShowTheUsersStoreroomOnly() throws Exception
    {
        openBolts();
        String page = browser.event("click", "toolbar_invreserve-pb", "");
        // The reservations page lists CENTRAL but not BOILERROOM.
        assertTrue(page.contains(">CENTRAL</button>"));
        assertFalse(page.contains(">BOILERROOM</button>"));
    }

    @Test
    public void balanceBelowZeroIsRefusedWithItsMessage() throws Exception
    {
        double before = curbal("A1");
        openBolts();
        browser.event("click", "toolbar_adjcurbal-pb", "");
        browser.event("setvalue", "adjcurbal_newcurbal-textbox", "-5");
        String page = browser.event("click", "adjcurbal_ok-pb", "");
        // A balance of -5 is refused with a message, and A1 is read back unchanged.
        assertTrue(page, page.contains("balance(s) were not adjusted: a current balance cannot be below zero."));
        assertEquals(before, curbal("A1"), 0);
    }
}
