/*
 * Drives the issues application in a browser session: issue opens CENTRAL, adds one issue row for
 * BOLT10 with a bin and quantity, saves, and returns the page. Because issue asserts that
 * PUMPHOUSE is not listed, each test also checks that the list holds storerooms only. Each test
 * checks either the balance change and the MATUSETRANS row, or the message and unchanged balance
 * when a rule refuses the save. The reorder test sets minlevel on inventory 9301 and puts it back
 * to 0 in a finally block, so a failed assert does not leave that rule in force for other tests.
 */
package psdi.webclient.beans.invissue;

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
 * The issues application through the browser: a storeroom's issue saved off its balance, and the
 * issues and order quantities its rules refuse.
 */
public class InvissueBeansTest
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
        // Filtered on location as well, since the issues are made from CENTRAL.
        return mboSet("INVBALANCES", "itemnum = 'BOLT10' and location = 'CENTRAL' and binnum = '" + bin + "'").getMbo(0).getDouble("curbal");
    }

    /** Signs in, opens the issues application (storerooms only) and CENTRAL, and adds an issue row. */
    private String issue(String bin, String quantity) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        String list = browser.event("loadapp", "", "invissue");
        assertFalse(list, list.contains(">PUMPHOUSE<"));
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">CENTRAL<");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
        browser.event("click", "main_issues_new-pb", "");
        // Row 0 is expanded so that the detail fields belong to the new issue row.
        browser.event("toggledetailstate", "main_issues_table[R:0]", "0");
        browser.event("setvalue", "main_issues_det_itemnum-textbox", "BOLT10");
        browser.event("setvalue", "main_issues_det_binnum-textbox", bin);
        browser.event("setvalue", "main_issues_det_quantity-textbox", quantity);
        return browser.event("click", "toolbar_save-pb", "");
    }

    @Test
    public void issueIsTakenOffTheBalance() throws Exception
    {
        double before = curbal("A2");
        issue("A2", "5");
        assertEquals(before - 5, curbal("A2"), 0);
        // An issue is recorded with a negative quantity: issuing 5 from a balance of 30 leaves 25
        // and one MATUSETRANS row of -5.
        assertEquals(1, mboSet("MATUSETRANS", "storeloc = 'CENTRAL' and binnum = 'A2' and quantity = -5").count());
    }

    @Test
    public void savedIssueShowsItsQuantity() throws Exception
    {
        issue("A2", "4");
        // Loading the application again and selecting CENTRAL shows the saved row read back, with
        // 4 as its quantity link.
        browser.event("loadapp", "", "invissue");
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">CENTRAL<");
        String page = browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
        assertTrue(page, page.contains("class=\"link\">4</button>"));
    }

    @Test
    public void issueAboveTheBalanceIsRefused() throws Exception
    {
        double before = curbal("A1");
        String page = issue("A1", "1000");
        // An issue of 1000 goes over A1's balance, so the save is refused with a message naming
        // the storeroom and bin, and no -1000 transaction exists.
        assertTrue(page, page.contains("Issuing this quantity of item BOLT10 would take the balance of storeroom CENTRAL, bin A1 below zero."));
        assertEquals(before, curbal("A1"), 0);
        assertEquals(0, mboSet("MATUSETRANS", "quantity = -1000").count());
    }

    @Test
    public void reorderPointWithoutOrderQuantityStopsTheSave() throws Exception
    {
        MboSetRemote inv = mboSet("INVENTORY", "inventoryid = 9301");
        // A reorder point of 10 is set on BOLT10's inventory; the issue's save is then refused
        // because the order quantity is not above zero.
        inv.getMbo(0).setValue("minlevel", 10.0);
        inv.save();
        try
        {
            double before = curbal("A2");
            String page = issue("A2", "1");
            assertTrue(page, page.contains("Item BOLT10 has a reorder point: its order quantity must be greater than zero."));
            assertEquals(before, curbal("A2"), 0);
        }
        finally
        {
            // A new set is fetched for the restore, and minlevel 0 is saved back.
            inv = mboSet("INVENTORY", "inventoryid = 9301");
            inv.getMbo(0).setValue("minlevel", 0.0);
            inv.save();
        }
    }
}
