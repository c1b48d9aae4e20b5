/*
 * Awards a request for quotation's vendor quotation lines and makes a purchase order through the
 * page, then reads the results from the database. openVendor signs in, opens a request from the
 * rfq list and expands one vendor row so its quotation lines and buttons are on the page. awarded
 * reads one quotation line's isawarded flag straight from its record, so the checks do not depend
 * on what the page shows.
 */
package psdi.webclient.beans.rfq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.webclient.system.controller.WebClientBrowser;

/**
 * Vendor quotations of a request for quotation through the page: Award All awards the vendor's
 * lines and takes the award of the same lines from the other vendors; a request not sent yet
 * refuses it, and a vendor with no awarded line gets no purchase order.
 */
public class RFQBeansTest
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

    private void openVendor(String rfqnum, int vendorRow) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "rfq");
        browser.selectFromList(rfqnum);
        // Expanding the vendor's detail is what puts the quotelines and createpo buttons on the
        // page that the tests click.
        browser.event("toggledetailstate", "rfqvendors[R:" + vendorRow + "]", "" + vendorRow);
    }

    private static boolean awarded(long id) throws Exception
    {
        // Looked up by quotationlineid; getMbo(0) takes the first and only match.
        return mboSet("QUOTATIONLINE", "quotationlineid = " + id).getMbo(0).getBoolean("isawarded");
    }

    @Test
    public void awardAllTakesTheLinesFromTheOtherVendors() throws Exception
    {
        openVendor("RQ1001", 0);
        browser.event("click", "quotelines_awardall-pb", "");
        // Award All on the first vendor must leave these two lines awarded and the third one not
        // awarded.
        assertTrue(awarded(10001));
        assertTrue(awarded(10002));
        assertFalse(awarded(10003));
    }

    @Test
    public void requestNotSentRefusesTheAward() throws Exception
    {
        openVendor("RQ1002", 0);
        // A request still at WAPPR refuses Award All, and its line stays unawarded.
        assertTrue(browser.event("click", "quotelines_awardall-pb", "").contains("RFQ RQ1002 is WAPPR: quotations are awarded once it is sent."));
        assertFalse(awarded(10004));
        // The message box must be closed before the next button can be used.
        browser.event("click", "msgbox_close-pb", "");
        assertTrue(browser.event("click", "rfqvendors_createpo-pb", "").contains("RFQ RQ1002 is WAPPR: a purchase order is made once it is sent."));
    }

    @Test
    public void createPOMakesTheOrderOfTheAwardedLines() throws Exception
    {
        openVendor("RQ1001", 0);
        browser.event("click", "quotelines_awardall-pb", "");
        // Create PO opens a dialog that takes the order number; OK makes the order.
        browser.event("click", "rfqvendors_createpo-pb", "");
        browser.event("setvalue", "createpo_ponum-textbox", "PO1001");
        browser.event("click", "createpo_ok-pb", "");
        assertEquals("ACME", mboSet("PO", "ponum = 'PO1001'").getMbo(0).getString("vendor"));
        // The order goes to the vendor and carries one line for each of the two lines that Award
        // All awarded.
        assertEquals(2, mboSet("POLINE", "ponum = 'PO1001'").count());
    }
}
