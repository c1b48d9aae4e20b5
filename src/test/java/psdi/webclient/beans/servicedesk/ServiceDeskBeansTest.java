/*
 * Exercises service desk pages through the browser and checks TICKET and related records with
 * mboSet after each step. list signs in and filters the service request list by description. open
 * takes the first row of that filtered list. ticket reads a ticket by its id. Tests either use the
 * self-service and solution search applications directly or start from a request found by its
 * description, then press toolbar and dialog buttons and compare the stored status, fields or page
 * text.
 */
package psdi.webclient.beans.servicedesk;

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
 * The service desk through the browser: a self-service request submitted, solutions searched and
 * a request made from one, the status of requests changed, a template applied, the failure
 * report, the tickets of the same person and the records and services of the commodity.
 */
public class ServiceDeskBeansTest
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

    // the service requests application, its list filtered by the description
    private String list(String description) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "sr");
        // The filter textbox of the description column; filterrows applies it to the list.
        browser.event("setvalue", "results_showlist_description_-2-textbox", description);
        return browser.event("filterrows", "results_showlist", "");
    }

    private String open(String description) throws Exception
    {
        list(description);
        // Row 0 is the wanted request only because the description filter narrows the list to it.
        return browser.event("selectrecord", "results_showlist[R:0]", "0");
    }

    private static MboRemote ticket(long ticketid) throws Exception
    {
        // getMbo(0) of the set, which holds the one ticket of that id.
        return mboSet("TICKET", "ticketid = " + ticketid).getMbo(0);
    }

    @Test
    public void submittedRequestIsTheUsersServiceRequest() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "createsr");
        browser.event("setvalue", "main_description-textbox", "Keyboard broken");
        // Submitting from the self-service application answers with a confirmation on the page.
        String page = browser.event("click", "toolbar_submit-pb", "");
        assertTrue(page, page.contains("Request Submitted"));
        MboRemote sr = mboSet("TICKET", "description = 'Keyboard broken'").getMbo(0);
        // The record is stored as class SR, reported by the signed-in user, with status NEW.
        assertEquals("SR", sr.getString("class"));
        assertEquals("MAXADMIN", sr.getString("reportedby"));
        assertEquals("NEW", sr.getString("status"));
    }

    @Test
    public void solutionFoundByItsLongDescriptionGivesARequest() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        String page = browser.event("loadapp", "", "searchsol");
        // The search page opens without these two solutions listed.
        assertFalse(page, page.contains(">OLDFIX<") || page.contains(">INTERNAL<"));
        // The word searched for finds VPNRESET, which the test name says matches through its long
        // description, and leaves PRNJAM out.
        browser.event("setvalue", "search_description-textbox", "token");
        page = browser.event("click", "search_find-pb", "");
        assertTrue(page, page.contains(">VPNRESET<") && !page.contains(">PRNJAM<"));
        browser.event("selectrecord", "results_showlist[R:0]", "0");
        // A request made from the selected solution takes its description and keeps the solution's
        // name in the solution field.
        browser.event("click", "main_createsr-pb", "");
        assertEquals("Reset the VPN", mboSet("TICKET", "solution = 'VPNRESET'").getMbo(0).getString("description"));
    }

    @Test
    public void listStatusChangeMovesTheListedRequestsAndKeepsHistory() throws Exception
    {
        list("Printer");
        // The status dialog from the list toolbar applies to the listed requests, here those whose
        // description matches Printer.
        browser.event("click", "toolbar_tkstatus-pb", "");
        browser.event("setvalue", "tkstatus_status-textbox", "INPROG");
        browser.event("click", "tkstatus_ok-pb", "");
        assertEquals("INPROG", ticket(900001).getString("status"));
        // The change also adds one TKSTATUS history row for the new status.
        assertEquals(1, mboSet("TKSTATUS", "ticketid = 900001 and status = 'INPROG'").count());
    }

    @Test
    public void closedRequestKeepsItsStatus() throws Exception
    {
        list("Old request");
        browser.event("click", "toolbar_tkstatus-pb", "");
        browser.event("setvalue", "tkstatus_status-textbox", "INPROG");
        // A closed request refuses the change, and its status stays CLOSED.
        String page = browser.event("click", "tkstatus_ok-pb", "");
        assertTrue(page, page.contains("Ticket 900003 is closed; its status cannot change."));
        assertEquals("CLOSED", ticket(900003).getString("status"));
    }

    @Test
    public void statusOfTheRequestChangesAndCannotGoBackToNew() throws Exception
    {
        open("Toner");
        browser.event("click", "toolbar_status-pb", "");
        // RESOLVED is allowed from the request's current status, but going back to NEW is refused
        // afterwards.
        browser.event("setvalue", "status_status-textbox", "RESOLVED");
        browser.event("click", "status_ok-pb", "");
        assertEquals("RESOLVED", ticket(900004).getString("status"));
        browser.event("click", "toolbar_status-pb", "");
        browser.event("setvalue", "status_status-textbox", "NEW");
        String page = browser.event("click", "status_ok-pb", "");
        assertTrue(page, page.contains("Ticket 900004 cannot go back to the status NEW."));
        assertEquals("RESOLVED", ticket(900004).getString("status"));
    }

    @Test
    public void activeTemplateFillsTheRequestAndAnInactiveOneIsRefused() throws Exception
    {
        open("Monitor");
        browser.event("click", "toolbar_tktemplate-pb", "");
        // Row 1 of the template table is the inactive template; choosing it is refused with a
        // message.
        String page = browser.event("selectrecord", "tktemplate_table[R:1]", "1");
        assertTrue(page, page.contains("Template OLDNET is not active and cannot be applied."));
        browser.event("click", "msgbox_close-pb", "");
        browser.event("click", "toolbar_tktemplate-pb", "");
        // Row 0 is an active template. After saving, its template id, owner group and commodity
        // are on the request.
        browser.event("selectrecord", "tktemplate_table[R:0]", "0");
        browser.event("click", "toolbar_save-pb", "");
        MboRemote sr = ticket(900002);
        assertEquals("PRINTER", sr.getString("templateid"));
        assertEquals("HELPDESK", sr.getString("ownergroup"));
        assertEquals("PRINT", sr.getString("commodity"));
    }

    @Test
    public void failureReportWithARemedyIsComplete() throws Exception
    {
        open("Toner");
        // The failure report button only reports that the request already has a remedy.
        String page = browser.event("click", "failurereport_list-pb", "");
        assertTrue(page, page.contains("The failure report is complete: a remedy has been reported."));
    }

    @Test
    public void failureCodeIsAddedToTheRequest() throws Exception
    {
        open("Printer");
        browser.event("click", "failurereport_list-pb", "");
        // A failure code is added through the dialog, and OK stores a FAILUREREPORT record for the
        // request.
        browser.event("click", "failurecodes_add-pb", "");
        browser.event("setvalue", "failurecodes_code-textbox", "PAPERJAM");
        browser.event("setvalue", "failurecodes_codetype-textbox", "PROBLEM");
        browser.event("click", "failurecodes_ok-pb", "");
        assertEquals(1, mboSet("FAILUREREPORT", "ticketid = 900001 and failurecode = 'PAPERJAM'").count());
    }

    @Test
    public void ticketsOfTheAffectedPersonLeaveOutTheRequest() throws Exception
    {
        open("Monitor");
        String page = browser.event("click", "toolbar_viewaff-pb", "");
        // The affected person's other ticket is listed, while the open request is not.
        assertTrue(page, page.contains(">900004<") && !page.contains(">900002<"));
    }

    @Test
    public void recordsAndServicesOfTheCommodity() throws Exception
    {
        open("Printer");
        // Related records and services of the commodity: a ticket, a record and two services.
        String page = browser.event("click", "toolbar_relrec-pb", "");
        assertTrue(page, page.contains(">900003<") && page.contains(">SD9001<") && page.contains(">PRINTSVC<") && page.contains(">NEWPRINTER<"));
        // Each dialog is closed before the next toolbar button opens another.
        browser.event("dialogclose", "viewrelrecserv", "");
        page = browser.event("click", "toolbar_grprec-pb", "");
        // The commodity group's records list shows a different record from the related one.
        assertTrue(page, page.contains(">SD9002<") && !page.contains(">SD9001<"));
        browser.event("dialogclose", "commgrprecords", "");
        page = browser.event("click", "toolbar_srvdefs-pb", "");
        // The service definitions list the two services shown and leaves the third out.
        assertTrue(page, page.contains(">ITDESK<") && page.contains(">ITHELP<") && !page.contains(">PRINTCOLOR<"));
    }
}
