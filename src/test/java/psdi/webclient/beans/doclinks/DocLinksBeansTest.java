/*
 * Drives the attachments of KPI records. A helper opens a KPI and fills a new attachment in the
 * Add Attachment dialog. Each test then clicks OK or Cancel and checks DOCLINKS and DOCINFO, the
 * attachments table, or the file served through its link. Each test works on a different KPI, so
 * getMbo(0) and the counts see only that test's attachment, whatever the order. Before the tests,
 * a file with known content is written into target/doclinks.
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
 * Attachments of a KPI in the KPI application: the Add Attachment dialog (AddDocLinksBean on
 * RegisterDocBean) and the attachments table (DocLinksControlBean).
 */
public class DocLinksBeansTest
{
    private final WebClientBrowser browser = new WebClientBrowser();

    @BeforeClass
    public static void startServer() throws Exception
    {
        WebClientBrowser.startServer();
        File folder = new File("target/doclinks");
        folder.mkdirs();
        // The content written here is compared with the bytes served in the last test.
        Files.write(new File(folder, "pumpmanual.txt").toPath(), "manual".getBytes());
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        WebClientBrowser.stopServer();
    }

    private static String kpiAttachments(String kpiname)
    {
        // The subquery turns the KPI name into its kpimainid. The name is joined into the SQL as
        // given, and callers pass fixed names.
        return "ownertable = 'KPIMAIN' and ownerid = (select kpimainid from kpimain where kpiname = '" + kpiname + "')";
    }

    // opens the KPI and the dialog with a new attachment, described and named
    private void newAttachment(String kpiname, String description, String urlname) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "kpi");
        // Captures the row index of the named KPI in the list.
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">" + kpiname + "<");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
        browser.event("click", "doclinks_add-pb", "");
        browser.event("click", "adddoclink_new-pb", "");
        browser.event("setvalue", "adddoclink_description-textbox", description);
        browser.event("setvalue", "adddoclink_urlname-textbox", urlname);
    }

    @Test
    public void fileInTheFolderIsAttached() throws Exception
    {
        newAttachment("ASSETCOUNT", "Pump manual", "pumpmanual.txt");
        String page = browser.event("click", "adddoclink_ok-pb", "");
        MboRemote link = mboSet("DOCLINKS", kpiAttachments("ASSETCOUNT")).getMbo(0);
        // The urlname is stored as the canonical path inside target/doclinks, not as the name
        // typed.
        assertEquals(new File("target/doclinks/pumpmanual.txt").getCanonicalPath(), link.getString("urlname"));
        MboRemote doc = mboSet("DOCINFO", "docinfoid = " + link.getLong("docinfoid")).getMbo(0);
        // The link and its document info must name the same document.
        assertEquals(link.getString("document"), doc.getString("document"));
        assertEquals("Pump manual", doc.getString("description"));
        assertTrue(page.contains(">Pump manual<"));
    }

    @Test
    public void fileOutsideTheFolderIsRefused() throws Exception
    {
        // The file does exist, so the does-not-exist message comes from a name that leads out of
        // target/doclinks, not from a missing file.
        new File("target/secret.txt").createNewFile();
        newAttachment("KPICOUNT", "Secret", "../secret.txt");
        String page = browser.event("click", "adddoclink_ok-pb", "");
        assertTrue(page.contains("The attachment ../secret.txt does not exist."));
        assertEquals(0, mboSet("DOCLINKS", kpiAttachments("KPICOUNT")).count());
    }

    @Test
    public void cancelledAttachmentIsDropped() throws Exception
    {
        newAttachment("DOCCOUNT", "Draft", "pumpmanual.txt");
        String page = browser.event("click", "adddoclink_cancel-pb", "");
        // The table's only row reads No rows once the attachment is cancelled; the save that
        // follows shows nothing pending reaches the database.
        assertTrue(page.contains("<td colspan=\"4\">No rows</td>"));
        browser.event("click", "toolbar_save-pb", "");
        assertEquals(0, mboSet("DOCLINKS", kpiAttachments("DOCCOUNT")).count());
    }

    @Test
    public void listedFileOpensThroughItsSecuredLink() throws Exception
    {
        newAttachment("PUMPCOUNT", "Manual to read", "pumpmanual.txt");
        browser.event("click", "adddoclink_ok-pb", "");
        // The capture keeps the href from /redirect onward, leaving off the prefix segment before
        // it.
        String link = browser.find("<a class=\"attachment\" href=\"/maximo(/redirect[^\"]+)\">[^<]*pumpmanual.txt<");
        // The served bytes must equal the text written to pumpmanual.txt before the tests.
        assertEquals("manual", new String(browser.getBytes(link.replace("&amp;", "&"))));
    }
}
