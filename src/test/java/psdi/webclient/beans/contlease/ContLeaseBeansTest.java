/*
 * Runs the lease contract dialogs on an approved lease and a draft lease. The approved lease
 * covers price adjustment, line status, payment schedule, covered assets and commodities; the
 * draft lease is used to check refusals. openContract signs in, loads the application and picks
 * the lease. Results are read back with mboSet by record id or by contract number.
 */
package psdi.webclient.beans.contlease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The lease contracts application through the page: the price adjustment, the line status, the
 * payment schedule, the covered assets and the commodities of lease LS900, and the rules that
 * refuse them.
 */
public class ContLeaseBeansTest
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
        browser.event("loadapp", "", "contlease");
        browser.selectFromList(contractnum);
    }

    @Test
    public void priceAdjustmentIsAppliedToSelectedLines() throws Exception
    {
        openContract("LS900");
        browser.event("click", "toolbar_applyprad-pb", "");
        // A negative percentage lowers the price: at -25, a unit cost of 1200 becomes the 900
        // asserted for the FORKLIFT line.
        browser.event("setvalue", "applyprad_pct-textbox", "-25");
        browser.toggleRow("applyprad_contractline_table", "FORKLIFT");
        browser.event("click", "applyprad_apply-pb", "");
        browser.event("click", "applyprad_ok-pb", "");
        assertEquals(900, mboSet("CONTRACTLINE", "contractlineid = 9104").getMbo(0).getDouble("unitcost"), 0.001);
    }

    @Test
    public void lineStatusChangesOnSelectedLines() throws Exception
    {
        openContract("LS900");
        browser.event("click", "toolbar_chgst-pb", "");
        // The new status is set before the line is toggled, and it applies only to toggled lines.
        browser.event("setvalue", "chgst_newlinestatus-textbox", "CAN");
        browser.toggleRow("chgst_table", "FORKLIFT");
        browser.event("click", "chgst_ok-pb", "");
        assertEquals("CAN", mboSet("CONTRACTLINE", "contractlineid = 9104").getMbo(0).getString("linestatus"));
    }

    @Test
    public void unpaidPaymentsAreMadeAgain() throws Exception
    {
        openContract("LS900");
        browser.event("click", "toolbar_schedule-pb", "");
        browser.event("click", "schedule_revise-pb", "");
        browser.event("click", "schedule_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        MboSetRemote payments = mboSet("PAYMENTSCHEDULE", "contractnum = 'LS900' and paid = 0");
        // The revision remakes the unpaid payments. Three unpaid rows out of four in all means one
        // row is not counted as unpaid.
        assertEquals(3, payments.count());
        assertEquals(4, mboSet("PAYMENTSCHEDULE", "contractnum = 'LS900'").count());
    }

    @Test
    public void selectedAssetsBecomeCovered() throws Exception
    {
        openContract("LS900");
        browser.event("click", "associatedassets_select-pb", "");
        // PUMP200 must then have exactly one coverage row on LS900.
        browser.toggleRow("selectleaseassets_table", "PUMP200");
        browser.event("click", "selectleaseassets_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        assertEquals(1, mboSet("CONTRACTASSET", "contractnum = 'LS900' and assetnum = 'PUMP200'").count());
    }

    @Test
    public void selectedCommodityGroupsAndCodesAreAdded() throws Exception
    {
        openContract("LS900");
        browser.event("click", "commcode_selectgroups-pb", "");
        browser.toggleRow("selectcommodgrp_table", "PIPE");
        browser.event("click", "selectcommodgrp_ok-pb", "");
        // Opening the first group row limits the code dialog to that group: PIPESTL is offered and
        // VALVEBAL is not.
        browser.event("toggledetailstate", "commcode_grid1_1_1_CommodityGroupsTable[R:0]", "0");
        String page = browser.event("click", "commcode_selectcodes-pb", "");
        assertTrue(page.contains(">PIPESTL<") && !page.contains(">VALVEBAL<"));
        browser.toggleRow("selectcommodities_table", "PIPEPVC");
        browser.event("click", "selectcommodities_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        // The group is stored with no group of its own, and the chosen code is stored under the
        // group.
        assertEquals(1, mboSet("CONTCOMMODITY", "contractnum = 'LS900' and commodity = 'PIPE' and commoditygroup is null").count());
        assertEquals(1, mboSet("CONTCOMMODITY", "contractnum = 'LS900' and commodity = 'PIPEPVC' and commoditygroup = 'PIPE'").count());
    }

    @Test
    public void draftLeaseKeepsItsScheduleAndLines() throws Exception
    {
        openContract("LS901");
        browser.event("click", "toolbar_schedule-pb", "");
        String page = browser.event("click", "schedule_revise-pb", "");
        // A draft lease cannot revise its schedule, and it has no payment rows afterwards.
        assertTrue(page.contains("only the schedule of an approved lease is revised"));
        browser.event("click", "schedule_cancel-pb", "");
        browser.event("click", "toolbar_chgst-pb", "");
        browser.event("setvalue", "chgst_newlinestatus-textbox", "CLOSED");
        browser.toggleRow("chgst_table", "CRANE");
        page = browser.event("click", "chgst_ok-pb", "");
        assertTrue(page.contains("line statuses change only on an approved contract"));
        assertEquals(0, mboSet("PAYMENTSCHEDULE", "contractnum = 'LS901'").count());
        assertEquals("ACTIVE", mboSet("CONTRACTLINE", "contractlineid = 9614").getMbo(0).getString("linestatus"));
    }
}
