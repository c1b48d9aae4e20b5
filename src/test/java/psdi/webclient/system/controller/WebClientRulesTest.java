package psdi.webclient.system.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * The rules the web client's jobs rest on: the idle timeout of a web client session, events
 * routed to the bean method named after them, and values refused by a field class.
 */
public class WebClientRulesTest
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

    /** Takes its timeout from the HTTP session it is made in, which itself stays alive. */
    @Test
    public void sessionIdleBeyondItsTimeoutIsSentToTheLogoutPage() throws Exception
    {
        int interval = WebClientBrowser.sessions().getMaxInactiveInterval();
        WebClientBrowser.sessions().setMaxInactiveInterval(2);
        try
        {
            browser.signIn("maxadmin", "maxadmin");
        }
        finally
        {
            WebClientBrowser.sessions().setMaxInactiveInterval(interval);
        }
        assertTrue(browser.getURI().getPath().endsWith("/ui/maximo.jsp"));
        browser.httpSession().setMaxInactiveInterval(interval);
        Thread.sleep(2500);
        browser.event("changetab", "asset", "main");
        assertTrue(browser.getURI().getPath().endsWith("/webclient/login/logout.jsp"));
        assertEquals("timeout=true", browser.getURI().getQuery());
        browser.get("/ui/maximo.jsp");
        assertTrue(browser.getURI().getPath().endsWith("/webclient/login/login.jsp"));
    }

    /** NEXT is no method of the application's control: its bean moves to the next record. */
    @Test
    public void eventTheControlDoesNotHandleReachesTheBeanMethodOfItsName() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        String second = browser.find("R:1\\]\"><input type=\"hidden\" name=\"value\" value=\"1\"><button type=\"submit\" class=\"link\">([^<]*)<");
        browser.event("selectrecord", "results_showlist[R:0]", "0");
        browser.event("NEXT", "asset", "");
        assertEquals(second, browser.field("main_assetnum-textbox"));
    }

    /** FldAssetLocation refuses a location that does not exist; the page tells it as a message box would. */
    @Test
    public void valueRefusedByTheFieldClassComesBackAsItsMessage() throws Exception
    {
        MboRemote asset = mboSet("ASSET", "assetnum = 'PUMP100'").getMbo(0);
        String message = null;
        try
        {
            asset.setValue("location", "NOWHERE");
            fail("took an unknown location");
        }
        catch (MXException e)
        {
            message = e.getMessage(mboSet("MAXMESSAGES", ""));
        }
        browser.signIn("maxadmin", "maxadmin");
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">PUMP100<");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
        String page = browser.event("setvalue", "main_location-textbox", "NOWHERE");
        assertTrue(message, page.contains(message));
        assertEquals("NOWHERE", browser.field("main_location-textbox"));
        assertTrue(mboSet("ASSET", "assetnum = 'PUMP100'").getMbo(0).isNull("location"));
    }
}
