/*
 * Drives the bulletin board application through a simulated browser against a server shared by the
 * class. It opens the message titled Plant shutdown, sets status APPROVED in the status dialog,
 * then reads BULLETINBOARD and BBSTATUSHISTORY for id 9501 to check the new status and the history
 * row written for the change.
 */
package psdi.webclient.beans.bboard;

import static org.junit.Assert.assertEquals;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The bulletin board through the page: a message's status changed in the dialog, with its history.
 */
public class BBoardBeansTest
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
    public void messageStatusChangesWithItsHistory() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        // loadapp opens bboard directly, unlike the changeapp events used elsewhere.
        browser.event("loadapp", "", "bboard");
        // The list row is picked by its text; the checks below assume this message has id 9501.
        browser.selectFromList("Plant shutdown");
        browser.event("click", "toolbar_status-pb", "");
        browser.event("setvalue", "status_status-textbox", "APPROVED");
        browser.event("click", "status_ok-pb", "");
        assertEquals("APPROVED", mboSet("BULLETINBOARD", "bulletinboardid = 9501").getMbo(0).getString("status"));
        MboSetRemote history = mboSet("BBSTATUSHISTORY", "bulletinboardid = 9501");
        // Exactly one history row is expected, so 9501 must have none before the test and the
        // change must write only one.
        assertEquals(1, history.count());
        assertEquals("MAXADMIN", history.getMbo(0).getString("changedby"));
    }
}
