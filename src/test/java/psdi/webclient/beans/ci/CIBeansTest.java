/*
 * Drives the configuration items application through a simulated browser against a server shared
 * by the class. open signs in, loads ci and, given a CI number, finds that CI's row index in the
 * result list and selects it. The tests check the as-of date set by view history and a delete from
 * the main tab, and that a delete from the list asks first and changes nothing. count reads CI
 * rows as the system user.
 */
package psdi.webclient.beans.ci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The configuration items application through the browser: the values as of now, a CI deleted,
 * the question before the list's CIs are deleted.
 */
public class CIBeansTest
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
     * Counts CI rows under the system user's UserInfo, so the count does not depend on what the
     * signed-in browser user may see.
     */
    static int count(String where) throws Exception
    {
        MboSetRemote set = MXServer.getMXServer().getMboSet("CI", MXServer.getMXServer().getSystemUserInfo());
        set.setWhere(where);
        return set.count();
    }

    private String open(String cinum) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "ci");
        // With null the list is left as loaded and no row is selected.
        if (cinum == null)
            return null;
        // The row index is the digits in the value attribute just before the link button labelled
        // with the CI number; for value="3" the event goes to results_showlist[R:3].
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">" + cinum + "<");
        return browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
    }

    @Test
    public void viewHistoryShowsTheValuesAsOfNow() throws Exception
    {
        open("WEBSRV01");
        // Before view history the as-of date field is empty, and afterwards it must hold a value.
        assertEquals("", browser.field("main_asofdate-textbox"));
        browser.event("click", "toolbar_viewcihis-pb", "");
        assertFalse(browser.field("main_asofdate-textbox").isEmpty());
    }

    @Test
    public void deleteOnTheMainTabDeletesTheCI() throws Exception
    {
        open("MAILSRV01");
        browser.event("click", "toolbar_delete-pb", "");
        // The delete on the main tab is expected to remove the CI's row at once, with no question
        // asked.
        assertEquals(0, count("cinum = 'MAILSRV01'"));
    }

    @Test
    public void deleteOnTheListAsksFirstAndDeletesNothing() throws Exception
    {
        open(null);
        // 1=1 counts every CI, which is the number the question is expected to name.
        int before = count("1=1");
        String page = browser.event("click", "toolbar_delete-pb", "");
        assertTrue(page, page.contains("all " + before + " CIs of the list will be deleted. Continue?"));
        // The count is unchanged because the question stays unanswered, so nothing is deleted.
        assertEquals(before, count("1=1"));
    }
}
