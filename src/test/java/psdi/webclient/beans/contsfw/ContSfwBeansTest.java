/*
 * Drives the software contract application against contracts SW900 and SW901 and checks the
 * purchase orders, quotation requests and contract lines written to the database. Each action
 * opens a dialog from the toolbar, marks lines by their item text, and clicks OK. Refusals are
 * read from the returned page and then confirmed by a query that finds nothing. SW901 is the draft
 * contract: its release is refused, but its quotation request is accepted. The server is shared by
 * the class, and each test gets a fresh browser.
 */
package psdi.webclient.beans.contsfw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The software contracts application through the page: a release purchase order, a request for
 * quotation, a price adjustment and a change of line status made from the lines of contract SW900,
 * and the rules that refuse them.
 */
public class ContSfwBeansTest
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

    /**
     * Each test calls this before any toolbar action, since the dialogs read their lines from the
     * selected contract.
     */
    private void open(String record) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "contsfw");
        browser.selectFromList(record);
    }

    @Test
    public void releasePurchaseOrderIsMadeFromSelectedLines() throws Exception
    {
        open("SW900");
        browser.event("click", "toolbar_createrepo-pb", "");
        // The autonumber button fills the number field, which is read back so the queries below
        // can find the order made.
        browser.event("click", "createrepo_autonumber-pb", "");
        String ponum = browser.field("createrepo_ponum-textbox");
        browser.toggleRow("createrepo_contractlinestable", "OFFICE<");
        browser.event("click", "createrepo_ok-pb", "");
        // The order must carry both the contract reference and that contract's vendor.
        assertEquals(1, mboSet("PO", "ponum = '" + ponum + "' and contractrefnum = 'SW900' and vendor = 'ACME'").count());
        MboSetRemote lines = mboSet("POLINE", "ponum = '" + ponum + "'");
        assertEquals(1, lines.count());
        assertEquals(5, lines.getMbo(0).getDouble("orderqty"), 0);
        assertEquals(5, mboSet("CONTRACTLINE", "contractlineid = 9611").getMbo(0).getDouble("releasedqty"), 0);
    }

    @Test
    public void requestForQuotationIsMadeFromADraftContract() throws Exception
    {
        open("SW901");
        browser.event("click", "toolbar_createrfq-pb", "");
        browser.event("click", "createrfq_autonumber-pb", "");
        // As with the order, the generated number is read from the field before OK so the
        // quotation request can be queried.
        String rfqnum = browser.field("createrfq_rfqnum-textbox");
        browser.toggleRow("createrfq_contractlinestable", "OFFICE<");
        browser.event("click", "createrfq_ok-pb", "");
        assertEquals(1, mboSet("RFQ", "rfqnum = '" + rfqnum + "' and contractrefnum = 'SW901'").count());
        assertEquals(1, mboSet("RFQLINE", "rfqnum = '" + rfqnum + "' and itemnum = 'OFFICE'").count());
    }

    @Test
    public void priceAdjustmentIsAppliedToSelectedLines() throws Exception
    {
        open("SW900");
        browser.event("click", "toolbar_applyprad-pb", "");
        // The percentage 5 is entered, then Apply is clicked before OK; only the cost saved after
        // both clicks is checked, with a tolerance of 0.001 for the double comparison.
        browser.event("setvalue", "applyprad_pct-textbox", "5");
        browser.toggleRow("applyprad_contractline_table", "CAD<");
        browser.event("click", "applyprad_apply-pb", "");
        browser.event("click", "applyprad_ok-pb", "");
        assertEquals(945, mboSet("CONTRACTLINE", "contractlineid = 9612").getMbo(0).getDouble("unitcost"), 0.001);
    }

    @Test
    public void lineStatusChangesOnSelectedLines() throws Exception
    {
        open("SW900");
        browser.event("click", "toolbar_chgst-pb", "");
        browser.event("setvalue", "chgst_newlinestatus-textbox", "CLOSED");
        browser.toggleRow("chgst_table", "CAD<");
        browser.event("click", "chgst_ok-pb", "");
        assertEquals("CLOSED", mboSet("CONTRACTLINE", "contractlineid = 9612").getMbo(0).getString("linestatus"));
    }

    @Test
    public void releaseWithoutSelectedLinesIsRefused() throws Exception
    {
        open("SW900");
        browser.event("click", "toolbar_createrepo-pb", "");
        // A number is typed rather than generated, so the refused order can be looked for by a
        // known ponum; no line is toggled.
        browser.event("setvalue", "createrepo_ponum-textbox", "7701");
        String page = browser.event("click", "createrepo_ok-pb", "");
        assertTrue(page.contains("Select at least one contract line."));
        // The message alone does not prove nothing was written, so the order number is queried as
        // well.
        assertEquals(0, mboSet("PO", "ponum = '7701'").count());
    }

    @Test
    public void draftContractReleasesNothing() throws Exception
    {
        open("SW901");
        browser.event("click", "toolbar_createrepo-pb", "");
        browser.event("setvalue", "createrepo_ponum-textbox", "7702");
        // A line is selected here, so the refusal can only come from the state of contract SW901.
        browser.toggleRow("createrepo_contractlinestable", "OFFICE<");
        String page = browser.event("click", "createrepo_ok-pb", "");
        assertTrue(page.contains("releases are made only from an approved contract"));
        assertEquals(0, mboSet("PO", "ponum = '7702'").count());
    }
}
