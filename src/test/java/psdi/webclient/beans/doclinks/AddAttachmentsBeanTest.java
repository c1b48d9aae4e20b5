/*
 * Checks that adding an attachment from the Create Communication dialog of a service request saves
 * the communication itself. The test finds the request by filtering the list, opens a new
 * communication, and attaches a URL document. With no toolbar save, it then queries COMMLOG,
 * DOCLINKS and DOCINFO in turn. The server is shared by the class.
 */
package psdi.webclient.beans.doclinks;

import static org.junit.Assert.assertEquals;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * A service request's communication with an attachment, saved through the Create Communication
 * dialog when the attachment is added.
 */
public class AddAttachmentsBeanTest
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

    @Test
    public void attachmentSavesTheCommunicationWithIt() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "sr");
        // Filtering the list by description leaves the wanted request in row 0, which is then
        // selected.
        browser.event("setvalue", "results_showlist_description_-2-textbox", "Tap leaking");
        browser.event("filterrows", "results_showlist", "");
        browser.event("selectrecord", "results_showlist[R:0]", "0");
        browser.event("click", "toolbar_createcomm-pb", "");
        browser.event("click", "createcomm_new-pb", "");
        browser.event("setvalue", "createcomm_subject-textbox", "Plumber booked");
        // The subject is entered before the attachment dialog opens, so it must be in the
        // communication saved with the attachment.
        browser.event("click", "createcomm_attach-pb", "");
        browser.event("click", "addattachments_new-pb", "");
        browser.event("setvalue", "addattachments_description-textbox", "Booking");
        browser.event("setvalue", "addattachments_urltype-textbox", "URL");
        browser.event("setvalue", "addattachments_urlname-textbox", "http://plumbers.example/booking/17");
        // No toolbar save follows: the OK of the attachment dialog alone must have written the
        // communication, its link and its document info.
        String page = browser.event("click", "addattachments_ok-pb", "");
        MboRemote comm = mboSet("COMMLOG", "ownertable = 'TICKET' and ownerid = 900201").getMbo(0);
        // The page returned by OK is the failure message, so a failed check shows what the dialog
        // answered.
        assertEquals(page, "Plumber booked", comm.getString("subject"));
        assertEquals("MAXADMIN", comm.getString("createby"));
        // The link is found through the commlogid of the communication just read, and its document
        // info through the link's docinfoid.
        MboRemote link = mboSet("DOCLINKS", "ownertable = 'COMMLOG' and ownerid = " + comm.getLong("commlogid")).getMbo(0);
        assertEquals("http://plumbers.example/booking/17", link.getString("urlname"));
        assertEquals("Booking", mboSet("DOCINFO", "docinfoid = " + link.getLong("docinfoid")).getMbo(0).getString("description"));
    }
}
