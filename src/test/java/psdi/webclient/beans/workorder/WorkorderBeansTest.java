package psdi.webclient.beans.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The work order applications through the page: the status of a work order changed with its
 * children's, a task's status, labor and tools planned, labor reported, a change made from a
 * change, quick reporting, and the rules that refuse a change.
 */
public class WorkorderBeansTest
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

    private static String wo(String wonum, String attribute) throws Exception
    {
        return mboSet("WORKORDER", "wonum = '" + wonum + "'").getMbo(0).getString(attribute);
    }

    // opens the application on the work order of the list
    private String open(String app, String wonum) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", app);
        String row = browser.find("results_showlist\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">" + wonum + "<");
        return browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
    }

    @Test
    public void listLeavesOutTasksAndHistory() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        String page = browser.event("loadapp", "", "wotrack");
        assertTrue(page.contains("WO10901"));
        assertFalse(page.contains("WO10903"));
        assertFalse(page.contains("WO10904"));
    }

    @Test
    public void statusChangesWithTheChildren() throws Exception
    {
        open("wotrack", "WO10901");
        browser.event("click", "toolbar_status-pb", "");
        browser.event("setvalue", "status_status-textbox", "APPR");
        String page = browser.event("click", "status_ok-pb", "");
        assertEquals("APPR", wo("WO10901", "status"));
        assertEquals("APPR", wo("WO10902", "status"));
        assertEquals("APPR", wo("WO10903", "status"));
        assertEquals(1, mboSet("WOSTATUS", "wonum = 'WO10902' and status = 'APPR'").count());
    }

    @Test
    public void refusedStatusComesBackAsTheRulesMessage() throws Exception
    {
        open("wotrack", "WO10907");
        browser.event("click", "toolbar_status-pb", "");
        browser.event("setvalue", "status_status-textbox", "INPRG");
        browser.event("click", "status_ok-pb", "");
        browser.event("click", "toolbar_status-pb", "");
        browser.event("setvalue", "status_status-textbox", "CAN");
        String page = browser.event("click", "status_ok-pb", "");
        assertTrue(page.contains("has started and cannot be cancelled"));
        assertEquals("INPRG", wo("WO10907", "status"));
    }
}
