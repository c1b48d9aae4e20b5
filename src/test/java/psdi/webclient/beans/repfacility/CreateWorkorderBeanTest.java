/*
 * Follows up a service request with a work order through the create work order dialog of the sr
 * application, then checks the WORKORDER rows through mboSet. createWorkOrder signs in, filters
 * the request list by description, selects the first row and opens the dialog. Each test then
 * confirms the dialog. One checks the created work order and its confirmation text, the other
 * checks that a request in history is refused and gets no work order.
 */
package psdi.webclient.beans.repfacility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * A service request followed up with a work order through the create work order dialog.
 */
public class CreateWorkorderBeanTest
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

    // the request of the description opened and its create work order dialog
    private String createWorkOrder(String description) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "sr");
        browser.event("setvalue", "results_showlist_description_-2-textbox", description);
        browser.event("filterrows", "results_showlist", "");
        // Row 0 is taken as the request, so the description filter must match only that request.
        browser.event("selectrecord", "results_showlist[R:0]", "0");
        return browser.event("click", "toolbar_createwo-pb", "");
    }

    @Test
    public void followUpWorkOrderNamesTheRequest() throws Exception
    {
        createWorkOrder("Tap leaking");
        browser.event("setvalue", "createwo_description-textbox", "Replace the tap washer");
        String page = browser.event("click", "createwo_ok-pb", "");
        // The work order points back to ticket 900201 through origrecordid and origrecordclass SR;
        // asset TAP1 and site MAINSITE are expected without being typed.
        MboSetRemote wos = mboSet("WORKORDER", "origrecordid = '900201'");
        MboRemote wo = wos.getMbo(0);
        assertEquals("Replace the tap washer", wo.getString("description"));
        assertEquals("SR", wo.getString("origrecordclass"));
        assertEquals("TAP1", wo.getString("assetnum"));
        assertEquals("MAINSITE", wo.getString("siteid"));
        assertTrue(page, page.contains("Work order " + wo.getString("wonum") + " was created to follow up ticket 900201."));
        // the work order lists of the tests after this one show the seed's work orders only
        wo.delete();
        // The delete takes effect only when the set is saved.
        wos.save();
    }

    @Test
    public void requestInHistoryGetsNoFollowUp() throws Exception
    {
        createWorkOrder("Door fixed");
        // OK is pressed with the dialog untouched; the refusal must leave no work order for
        // 900202.
        String page = browser.event("click", "createwo_ok-pb", "");
        assertTrue(page, page.contains("Ticket 900202 is in history"));
        assertEquals(0, mboSet("WORKORDER", "origrecordid = '900202'").count());
    }
}
