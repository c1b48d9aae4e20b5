/*
 * Uploads XML files through the import dialog of the object structures application, then counts
 * MAXIFACEIN rows to see what was added. upload opens the dialog, names MXIFACEIN as the
 * structure, takes the multipart form's action from the page and posts the file to it. A file with
 * two records under the matching root is imported, and both records are found afterwards. A file
 * whose root names another structure is refused with a message, and its record is not added.
 */
package psdi.webclient.beans.intobject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The import dialog of the object structures: the records of an uploaded file added through an
 * object structure, then a file of another object structure refused whole.
 */
public class ImportBeanTest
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

    static int services(String ifacename) throws Exception
    {
        // Counts the MAXIFACEIN rows of one name; the name is bound to the :1 placeholder through
        // SqlFormat instead of being joined into the where clause.
        MboSetRemote set = MXServer.getMXServer().getMboSet("MAXIFACEIN", MXServer.getMXServer().getSystemUserInfo());
        SqlFormat sqf = new SqlFormat("ifacename = :1");
        sqf.setString(1, ifacename);
        set.setWhere(sqf.format());
        return set.count();
    }

    // the import dialog on the enterprise services' object structure; the file posted to its form
    private String upload(String fileName, String content) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "intobject");
        browser.event("click", "toolbar_import-pb", "");
        browser.event("setvalue", "ifimport_intobjectname-textbox", "MXIFACEIN");
        // The action is HTML-escaped in the page, so each &amp; is turned back into & before
        // posting, keeping the query parameters apart.
        String action = browser.find("<form method=\"post\" action=\"([^\"]*)\" enctype=\"multipart/form-data\"");
        return browser.upload(action.replace("&amp;", "&"), fileName, content.getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void uploadedXmlRecordsAreAdded() throws Exception
    {
        String page = upload("services.xml", "<MXIFACEIN>\n<MAXIFACEIN><IFACENAME>MXWOIN</IFACENAME><DESCRIPTION>Work orders in</DESCRIPTION></MAXIFACEIN>\n"
            + "<MAXIFACEIN><IFACENAME>MXPOIN</IFACENAME></MAXIFACEIN>\n</MXIFACEIN>\n");
        // Two MAXIFACEIN records in the file give the count of 2 in the message, and each name is
        // then found exactly once.
        assertTrue(page, page.contains("2 records were imported."));
        assertEquals(1, services("MXWOIN"));
        assertEquals(1, services("MXPOIN"));
    }

    @Test
    public void fileOfAnotherStructureIsRefused() throws Exception
    {
        // The root MXINTOBJECT does not match MXIFACEIN, so the file is refused whole and MXPRIN
        // is not added.
        String page = upload("structures.xml", "<MXINTOBJECT><MAXIFACEIN><IFACENAME>MXPRIN</IFACENAME></MAXIFACEIN></MXINTOBJECT>");
        assertTrue(page, page.contains("File structures.xml could not be imported."));
        assertEquals(0, services("MXPRIN"));
    }
}
