/*
 * Drives the price adjustment dialog of the labor rate contracts application. On an open contract,
 * only the toggled rate must change. On a closed contract, the change must be refused. Rates are
 * read back by craft rate id straight after the dialog's OK, with no toolbar save.
 */
package psdi.webclient.beans.contlabor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The labor rate contracts application through the page: the price adjustment of the craft rates
 * of contract LB900, and the closed contract that refuses it.
 */
public class ContLaborBeansTest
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

    private void open(String record) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "contlabor");
        // Each test signs in and loads the application before picking the contract from its list.
        browser.selectFromList(record);
    }

    @Test
    public void priceAdjustmentIsAppliedToSelectedRates() throws Exception
    {
        open("LB900");
        browser.event("click", "toolbar_applyprad-pb", "");
        browser.event("setvalue", "applyprad_pct-textbox", "10");
        // Only the SECONDCLASS rate is toggled, so the 10 percent applies to it alone.
        browser.toggleRow("applyprad_contractline_table", "SECONDCLASS<");
        browser.event("click", "applyprad_apply-pb", "");
        browser.event("click", "applyprad_ok-pb", "");
        // A 10 percent rise makes 33 out of 30. Rate 9201, which was not toggled, must stay at 40.
        assertEquals(33, mboSet("CRAFTRATE", "craftrateid = 9202").getMbo(0).getDouble("rate"), 0.001);
        assertEquals(40, mboSet("CRAFTRATE", "craftrateid = 9201").getMbo(0).getDouble("rate"), 0.001);
    }

    @Test
    public void closedContractKeepsItsRates() throws Exception
    {
        open("LB901");
        browser.event("click", "toolbar_applyprad-pb", "");
        browser.event("setvalue", "applyprad_pct-textbox", "10");
        browser.toggleRow("applyprad_contractline_table", "FIRSTCLASS<");
        String page = browser.event("click", "applyprad_apply-pb", "");
        // The refusal must name the contract and its status, and rate 9203 must keep its 35.
        assertTrue(page.contains("Contract LB901 is CLOSE: the action is not allowed."));
        browser.event("click", "applyprad_ok-pb", "");
        assertEquals(35, mboSet("CRAFTRATE", "craftrateid = 9203").getMbo(0).getDouble("rate"), 0.001);
    }
}
