/*
 * Works the purchase contracts application through the page and through the contract business
 * objects. Each page test signs in, loads the contpurch application, picks a contract from the
 * list and opens a toolbar dialog. It selects lines by their link text, confirms and reads the
 * resulting rows with mboSet. The last test calls the contract object directly and turns each
 * refusal into an "errorgroup#errorkey" string, so each rule can be checked on its own.
 */
package psdi.webclient.beans.contpurch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.app.contract.ContractLineSetRemote;
import psdi.app.contract.purch.PurchViewRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The purchase contracts application through the page: a release purchase order, a price
 * adjustment and a change of line status made from contract PC900's lines, and the rules that
 * refuse them.
 */
public class ContPurchBeansTest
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

    private void openContract(String contractnum) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "contpurch");
        browser.selectFromList(contractnum);
    }

    @Test
    public void listHoldsThePurchaseContractsOnly() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        String page = browser.event("loadapp", "", "contpurch");
        assertTrue(page.contains(">PC900<"));
        // Each other contract number is used as the assertion message, so a failure names the one
        // that was listed.
        for (String other : new String[] {"LS900", "LB900", "WR900", "MS900"})
            assertFalse(other, page.contains(">" + other + "<"));
    }

    @Test
    public void releasePurchaseOrderIsMadeFromSelectedLines() throws Exception
    {
        openContract("PC900");
        browser.event("click", "toolbar_createrepo-pb", "");
        browser.event("click", "createrepo_autonumber-pb", "");
        String ponum = browser.field("createrepo_ponum-textbox");
        // A second session asks for an automatic number on the same contract. The two numbers must
        // differ, so a number is not handed to both sessions.
        WebClientBrowser other = new WebClientBrowser();
        other.signIn("maxadmin", "maxadmin");
        other.event("loadapp", "", "contpurch");
        other.selectFromList("PC900");
        other.event("click", "toolbar_createrepo-pb", "");
        other.event("click", "createrepo_autonumber-pb", "");
        assertNotEquals(ponum, other.field("createrepo_ponum-textbox"));
        browser.toggleRow("createrepo_contractlinestable", "SEAL");
        browser.event("click", "createrepo_ok-pb", "");
        MboSetRemote po = mboSet("PO", "ponum = '" + ponum + "' and contractrefnum = 'PC900'");
        assertEquals(1, po.count());
        MboSetRemote lines = mboSet("POLINE", "ponum = '" + ponum + "'");
        assertEquals(1, lines.count());
        assertEquals(4, lines.getMbo(0).getDouble("orderqty"), 0);
        assertEquals(4, mboSet("CONTRACTLINE", "contractlineid = 9101").getMbo(0).getDouble("releasedqty"), 0);
    }

    @Test
    public void priceAdjustmentIsAppliedToSelectedLines() throws Exception
    {
        openContract("PC900");
        browser.event("click", "toolbar_applyprad-pb", "");
        browser.event("setvalue", "applyprad_pct-textbox", "10");
        browser.toggleRow("applyprad_contractline_table", "BEARING");
        browser.event("click", "applyprad_apply-pb", "");
        browser.event("click", "applyprad_ok-pb", "");
        assertEquals(55, mboSet("CONTRACTLINE", "contractlineid = 9102").getMbo(0).getDouble("unitcost"), 0.001);
        assertEquals(20, mboSet("CONTRACTLINE", "contractlineid = 9101").getMbo(0).getDouble("unitcost"), 0.001);
    }

    @Test
    public void lineStatusChangesOnSelectedLines() throws Exception
    {
        openContract("PC900");
        browser.event("click", "toolbar_chgst-pb", "");
        browser.event("setvalue", "chgst_newlinestatus-textbox", "CLOSED");
        browser.toggleRow("chgst_table", "BEARING");
        browser.event("click", "chgst_ok-pb", "");
        assertEquals("CLOSED", mboSet("CONTRACTLINE", "contractlineid = 9102").getMbo(0).getString("linestatus"));
    }

    @Test
    public void draftContractReleasesNothing() throws Exception
    {
        openContract("PC901");
        String page = browser.event("click", "toolbar_createrepo-pb", "");
        // PC901 is not approved, so opening the release dialog must show the refusal and no PO may
        // name it.
        assertTrue(page.contains("releases are made only from an approved contract"));
        assertEquals(0, mboSet("PO", "contractrefnum = 'PC901'").count());
    }

    @Test
    public void releaseWithoutSelectedLinesOrPriceAdjustmentWithoutPercentageIsRefused() throws Exception
    {
        MboSetRemote contracts = mboSet("PURCHVIEW", "contractnum = 'PC900'");
        PurchViewRemote contract = (PurchViewRemote) contracts.getMbo(0);
        // A PO number is filled in first, so the release can fail only on the missing selection of
        // lines.
        contract.getMboSet("CREATERELINPUT").getMbo(0).setValue("ponum", "7777");
        ContractLineSetRemote lines = (ContractLineSetRemote) contract.getMboSet("CONTRACTLINE");
        assertEquals("contract#noLinesSelected", refusal(() -> contract.createRelease(lines)));
        // Once a line is selected, the price adjustment fails only on its percentage: first none
        // at all, then -100.
        lines.select(0);
        assertEquals("contract#invalidPriceAdj", refusal(() -> contract.applyPriceAdjustment(lines)));
        contract.setValue("priceadjpct", "-100");
        assertEquals("contract#invalidPriceAdj", refusal(() -> contract.applyPriceAdjustment(lines)));
        // The refused adjustments must leave the selected line without a new unit cost.
        assertTrue(lines.getMbo(0).isNull("newunitcost"));
    }

    /**
     * Lets a lambda throw checked exceptions, which Runnable does not allow.
     */
    interface Action
    {
        void run() throws Exception;
    }

    /**
     * Returns null when the action throws nothing, so an assertion on the expected key fails if
     * the action was not refused. An exception that is not an MXException passes through to the
     * test.
     */
    private static String refusal(Action action) throws Exception
    {
        try
        {
            action.run();
            return null;
        }
        catch (MXException e)
        {
            return e.getErrorGroup() + "#" + e.getErrorKey();
        }
    }
}
