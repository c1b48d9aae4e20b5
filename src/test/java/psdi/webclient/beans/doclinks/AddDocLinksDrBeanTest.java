/*
 * Checks that a file attached in the self-service request application is kept with the request
 * once it is submitted. Before the tests, a file is written into target/doclinks. The test types
 * only the file's name into the Add Attachment dialog, submits the request, and follows the ticket
 * to its DOCLINKS and DOCINFO rows.
 */
package psdi.webclient.beans.doclinks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * A self-service request with an attachment: the Add Attachment dialog (AddDocLinksDrBean) saves
 * the new request with it, and Submit submits it.
 */
public class AddDocLinksDrBeanTest
{
    private final WebClientBrowser browser = new WebClientBrowser();

    @BeforeClass
    public static void startServer() throws Exception
    {
        WebClientBrowser.startServer();
        // Creates target/doclinks/screenshot.txt before any test, so the bare name typed into the
        // dialog refers to an existing file.
        File folder = new File("target/doclinks");
        folder.mkdirs();
        Files.write(new File(folder, "screenshot.txt").toPath(), "screen".getBytes());
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        WebClientBrowser.stopServer();
    }

    @Test
    public void fileAttachedIsKeptWithTheRequest() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "createsr");
        browser.event("setvalue", "main_description-textbox", "Screen goes dark");
        browser.event("click", "doclinks_add-pb", "");
        browser.event("click", "adddoclink_new-pb", "");
        browser.event("setvalue", "adddoclink_description-textbox", "Screenshot");
        browser.event("setvalue", "adddoclink_urlname-textbox", "screenshot.txt");
        String page = browser.event("click", "adddoclink_ok-pb", "");
        // The attachment must already be listed on the page before the request is submitted.
        assertTrue(page, page.contains(">Screenshot<"));
        page = browser.event("click", "toolbar_submit-pb", "");
        assertTrue(page, page.contains("Request Submitted"));
        // The ticket is found by the description typed, and its ticketuid is the owner id of its
        // links.
        MboRemote sr = mboSet("TICKET", "description = 'Screen goes dark'").getMbo(0);
        MboRemote link = mboSet("DOCLINKS", "ownertable = 'TICKET' and ownerid = " + sr.getLong("ticketuid")).getMbo(0);
        // The stored urlname is the canonical absolute path of the file, not the bare name typed.
        assertEquals(new File("target/doclinks/screenshot.txt").getCanonicalPath(), link.getString("urlname"));
        assertEquals("Screenshot", mboSet("DOCINFO", "docinfoid = " + link.getLong("docinfoid")).getMbo(0).getString("description"));
    }
}
