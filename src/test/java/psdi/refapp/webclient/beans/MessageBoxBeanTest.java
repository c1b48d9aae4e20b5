/*
 * Drives the reference application's message box through a simulated browser session against a web
 * server started once for the whole class. The test signs in, switches to refapp and presses the
 * button that raises a yes/no box. It then answers No and checks the returned page for the box's
 * text and for which answer's dialog opened.
 */
package psdi.refapp.webclient.beans;

import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The message boxes of the reference application (MessageBoxBean): the answer to a box opens
 * the dialog of that answer.
 */
public class MessageBoxBeanTest
{
    private final WebClientBrowser browser = new WebClientBrowser();

    /**
     * One server is shared by every test in the class; each test signs in on its own browser
     * instance.
     */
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
    public void answerOpensItsDialog() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "refapp");
        // Each event returns the page as rendered after it, so the box's question can be checked
        // in the same string.
        String page = browser.event("click", "refapp_yn-pb", "");
        assertTrue(page, page.contains("The file exists. Overwrite it?"));
        page = browser.event("click", "msgbox_no-pb", "");
        // The Yes text must be absent, so the check fails if both answers' dialogs were opened.
        assertTrue(page, page.contains("No was pressed") && !page.contains("Yes was pressed"));
    }
}
