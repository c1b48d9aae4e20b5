/*
 * Adds an application toolbar button to a workflow process in the designer, saves, and reads the
 * stored WFAPPTOOLBAR record to check the values the button took from the process. The record is
 * found by the icon typed in, and the test deletes and saves it at the end.
 */
package psdi.webclient.beans.wfdesign;

import static org.junit.Assert.assertEquals;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The workflow designer through the page: a toolbar button added to a process takes the process's
 * object, application and name, and the next sequence of ten after the application's highest.
 */
public class WFDesignBeansTest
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
    public void toolbarButtonTakesTheProcessAndTheNextSequence() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "wfdesign");
        browser.selectFromList("WOAPPR");
        browser.event("click", "apptoolbar_new-pb", "");
        // Only the icon is typed; the application, object, process, description and sequence are
        // filled in by the server.
        browser.event("setvalue", "apptoolbar_icon-textbox", "route.gif");
        browser.event("click", "toolbar_save-pb", "");
        MboSetRemote buttons = mboSet("WFAPPTOOLBAR", "toolbaricon = 'route.gif'");
        MboRemote button = buttons.getMbo(0);
        assertEquals(30, button.getInt("toolbarsequence"));
        assertEquals("WOTRACK", button.getString("appname"));
        assertEquals("WORKORDER", button.getString("objectname"));
        assertEquals("WOAPPR", button.getString("processname"));
        assertEquals("Route the record through its workflow process", button.getString("description"));
        // Deleting and saving removes the button, so a later run's query on this icon again finds
        // only the button that run adds.
        button.delete();
        buttons.save();
    }
}
