/*
 * Exercises the integration error list and details pages through a simulated browser, then checks
 * the MAXINTERROR, MAXINTERRORMSG and MAXINTERROREXTRACT rows, read as the system user. Operations
 * that the page starts on a thread of their own are awaited by polling the record. The results of
 * the details buttons are read right after the click. The process-all test puts the errors it
 * moved back on hold in a finally block, and the test that adds a bare error flags it deleted
 * afterwards. The last test calls changeStatus directly to check which status moves are refused.
 */
package psdi.webclient.beans.interror;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.iface.app.interror.MaxIntErrorRemote;
import psdi.iface.mic.MicUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXException;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * Message reprocessing: the errors processed again or deleted from the list (InterrorAppBean),
 * a message processed or closed from its details (InterrorDetailsBean) and the errors of an
 * external system extracted to a file (ExtractErrorsBean); then the status rules of an error.
 */
public class InterrorBeansTest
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
     * A new set is asked for on each call, so repeated calls read the row again; the result is
     * null when no error has that id.
     */
    static MboRemote error(int id) throws Exception
    {
        MboSetRemote set = MXServer.getMXServer().getMboSet("MAXINTERROR", MXServer.getMXServer().getSystemUserInfo());
        set.setWhere("maxinterrorid = " + id);
        return set.getMbo(0);
    }

    // the long operations of the bean run in a thread of their own: the record is read until the
    // value comes or thirty seconds passed
    static String awaitValue(int id, String attribute, String expected) throws Exception
    {
        String value = null;
        // The condition both reads the attribute and compares it, so value holds the last read
        // even when the 300 tries of 100 ms run out. The caller's assertEquals then reports that
        // last value. For example, a status that turns RETRY after 2.3 s ends the loop at i = 23.
        for (int i = 0; i < 300 && !expected.equals(value = error(id).getString(attribute)); i++)
            Thread.sleep(100);
        return value;
    }

    private void openList() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "interror");
    }

    /**
     * Returns the list row index whose link text is the error id, or null when the page shows no
     * such row; the tests use that null to check that an error is not listed.
     */
    private String row(int id)
    {
        return browser.find("results_showlist\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">" + id + "<");
    }

    /**
     * Opens the list, selects the error's row and clicks the detail button, returning the details
     * page for the caller to check.
     */
    private String openDetails(int id) throws Exception
    {
        openList();
        String row = row(id);
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
        return browser.event("click", "main_detail-pb", "");
    }

    @Test
    public void selectedErrorIsProcessedAgain() throws Exception
    {
        openList();
        assertEquals(null, row(5));
        String row = row(6);
        browser.event("toggleselectrow", "results_showlist[R:" + row + "]", row);
        browser.event("click", "toolbar_processsel-pb", "");
        assertEquals("RETRY", awaitValue(6, "status", "RETRY"));
        // Processing resets the message's try count to zero, and error 7 staying HOLD shows that
        // only the selected row was processed.
        assertEquals(0, error(6).getMboSet("MAXINTERRORMSG").getMbo(0).getInt("trycount"));
        assertEquals("HOLD", error(7).getString("status"));
    }

    @Test
    public void selectedErrorIsDeletedOnceConfirmed() throws Exception
    {
        openList();
        String row = row(7);
        browser.event("toggleselectrow", "results_showlist[R:" + row + "]", row);
        // Delete first asks for confirmation; the flag is set only after OK, on the operation's
        // thread, hence the wait.
        assertTrue(browser.event("click", "toolbar_delete-pb", "").contains("The selected errors will be deleted."));
        browser.event("click", "msgbox_ok-pb", "");
        assertEquals("Y", awaitValue(7, "deleteflag", "Y"));
        // The list is refreshed before the check so that it is read again after the flag was set.
        browser.event("click", "toolbar_refresh-pb", "");
        assertEquals(null, row(7));
    }

    @Test
    public void deleteCancelledChangesNothing() throws Exception
    {
        openList();
        String row = row(4);
        browser.event("toggleselectrow", "results_showlist[R:" + row + "]", row);
        browser.event("click", "toolbar_delete-pb", "");
        browser.event("click", "msgbox_cancel-pb", "");
        // Cancel starts nothing that can be awaited, so a fixed pause leaves time for any late
        // work before the flag is read.
        Thread.sleep(500);
        assertFalse(error(4).getBoolean("deleteflag"));
    }

    @Test
    public void nothingSelectedIsRefused() throws Exception
    {
        openList();
        // Process-selected with no row picked answers with a message instead of starting work.
        assertTrue(browser.event("click", "toolbar_processsel-pb", "").contains("Select at least one row."));
    }

    @Test
    public void errorsOfAnExternalSystemAreExtractedToAFile() throws Exception
    {
        openList();
        // Row 0 of the extract table is the one whose results are then checked under EXTSYS1.
        browser.event("extracterrors", "select_error_extract_table[R:0]", "0");
        assertEquals("EXTRACT", awaitValue(3, "status", "EXTRACT"));
        // Once error 3 shows EXTRACT, error 1 is read directly and is expected to be in the same
        // state.
        assertEquals("EXTRACT", error(1).getString("status"));
        MboSetRemote extracts = MXServer.getMXServer().getMboSet("MAXINTERROREXTRACT", MXServer.getMXServer().getSystemUserInfo());
        extracts.setWhere("extsysname = 'EXTSYS1'");
        // the extract row is written last by the operation's thread
        for (int i = 0; i < 300 && extracts.getMbo(0).getInt("errcount") != 3; i++)
        {
            Thread.sleep(100);
            // reset drops the rows already loaded, so the next getMbo fetches the row again;
            // without it the loop would keep reading the first fetch. The count of 3 is the number
            // of errors expected in the extract.
            extracts.reset();
        }
        String fileName = extracts.getMbo(0).getString("filename");
        assertEquals(3, extracts.getMbo(0).getInt("errcount"));
        // the file is read back through the download servlet of the global directory
        String xml = browser.get("/intdownload/errorextract/EXTSYS1/xmlfiles/" + fileName);
        assertTrue(xml.startsWith("<ERRORS extsysname=\"EXTSYS1\">"));
        assertTrue(xml.contains("<ERROR id=\"2\" ifacename=\"MXITEMIN\"><ERRORMSG>Item set is missing.</ERRORMSG>"));
    }

    @Test
    public void extractWithoutErrorsIsRefused() throws Exception
    {
        openList();
        // Row 3 leads to EXTSYS5, whose extract row is expected to exist but to have no file name,
        // since no file is written for it.
        browser.event("extracterrors", "select_error_extract_table[R:3]", "3");
        Thread.sleep(500);
        MboSetRemote extracts = MXServer.getMXServer().getMboSet("MAXINTERROREXTRACT", MXServer.getMXServer().getSystemUserInfo());
        extracts.setWhere("extsysname = 'EXTSYS5'");
        assertTrue(extracts.getMbo(0).isNull("filename"));
    }

    @Test
    public void messageIsProcessedFromItsDetails() throws Exception
    {
        openDetails(8);
        // Processing from the details page is checked at once, without polling: the status, the
        // reset try count and the signed-in user as changeby.
        assertTrue(browser.event("click", "details_process-pb", "").contains("The message was sent for processing again."));
        assertEquals("RETRY", error(8).getString("status"));
        MboRemote msg = error(8).getMboSet("MAXINTERRORMSG").getMbo(0);
        assertEquals(0, msg.getInt("trycount"));
        assertEquals("MAXADMIN", msg.getString("changeby"));
    }

    @Test
    public void messageNotToProcessIsWrittenToTheErrorFile() throws Exception
    {
        openDetails(9);
        // The no-process button flags the error deleted while its status stays HOLD, and writes
        // the message into errorfiles/EXTSYS4/9.xml under the global directory.
        browser.event("click", "details_noprocess-pb", "");
        assertTrue(error(9).getBoolean("deleteflag"));
        assertEquals("HOLD", error(9).getString("status"));
        File file = new File(MicUtil.getGlobalDir(), "errorfiles/EXTSYS4/9.xml");
        String xml = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml.contains("<ERRORMSG>Order unit is not valid.</ERRORMSG>"));
    }

    @Test
    public void messageNotOnHoldIsNotProcessed() throws Exception
    {
        openDetails(10);
        // Error 10 is in RETRY, so the button refuses with a message and the message's try count
        // stays at 1.
        assertTrue(browser.event("click", "details_process-pb", "").contains("The error is RETRY: only an error on hold can be processed."));
        assertEquals(1, error(10).getMboSet("MAXINTERRORMSG").getMbo(0).getInt("trycount"));
    }

    @Test
    public void heldErrorWithoutMessageShowsNoDetails() throws Exception
    {
        // an error whose message is gone, taken off the queue again at the end
        MboSetRemote errors = MXServer.getMXServer().getMboSet("MAXINTERROR", MXServer.getMXServer().getSystemUserInfo());
        // A new error with no message row is saved so that the details page can find it; the
        // finally block flags it deleted, so it does not stay listed for later tests.
        MboRemote bare = errors.add();
        bare.setValue("extsysname", "EXTSYS4");
        bare.setValue("ifacename", "MXASSETIN");
        errors.save();
        try
        {
            String page = openDetails(bare.getInt("maxinterrorid"));
            assertTrue(page.contains("Error " + bare.getString("maxinterrorid") + " has no message left to process."));
            assertFalse(page.contains("details_process-pb"));
        }
        finally
        {
            bare.setValue("deleteflag", true);
            errors.save();
        }
    }

    @Test
    public void allErrorsOfTheListAreProcessed() throws Exception
    {
        openList();
        // The list is filtered to EXTSYS4 first, so process-all covers only that system's errors;
        // error 11 is awaited and error 8 is read directly.
        browser.event("setvalue", "results_showlist_extsysname_-2-textbox", "EXTSYS4");
        browser.event("filterrows", "results_showlist", "");
        browser.event("click", "toolbar_processall-pb", "");
        try
        {
            assertEquals("RETRY", awaitValue(11, "status", "RETRY"));
            assertEquals("RETRY", error(8).getString("status"));
        }
        finally
        {
            // the errors held again, as seeded
            MboSetRemote errors = MXServer.getMXServer().getMboSet("MAXINTERROR", MXServer.getMXServer().getSystemUserInfo());
            // Only the rows among 8, 9 and 11 that reached RETRY are changed back to HOLD through
            // changeStatus, then saved in one call.
            errors.setWhere("maxinterrorid in (8, 9, 11) and status = 'RETRY'");
            for (int i = 0; errors.getMbo(i) != null; i++)
                ((MaxIntErrorRemote) errors.getMbo(i)).changeStatus("HOLD", null, "");
            errors.save();
        }
    }

    @Test
    public void statusRulesOfAnError() throws Exception
    {
        MaxIntErrorRemote held = (MaxIntErrorRemote) error(4);
        try
        {
            // A held error cannot be moved to EXTRACT by hand; the refusal is an MXException with
            // key invalidstatus.
            held.changeStatus("EXTRACT", null, "");
            fail("an error was moved to EXTRACT by hand");
        }
        catch (MXException e)
        {
            assertEquals("invalidstatus", e.getErrorKey());
        }
        MaxIntErrorRemote extracted = (MaxIntErrorRemote) error(5);
        try
        {
            // An extracted error cannot be put on hold, and after the refusal its status still
            // reads EXTRACT.
            extracted.changeStatus("HOLD", null, "");
            fail("an extracted error was held");
        }
        catch (MXException e)
        {
            assertEquals("invalidstatus", e.getErrorKey());
        }
        assertEquals("EXTRACT", extracted.getString("status"));
    }
}
