package psdi.webclient.system.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;


/**
 * The jobs a user does in the asset application through the browser: sign in, query the list,
 * edit, add and save records, sign out.
 */
public class WebClientJobsTest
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

    private String signIn() throws Exception
    {
        String page = browser.signIn("maxadmin", "maxadmin");
        assertTrue(browser.getURI().getPath().endsWith("/ui/maximo.jsp"));
        return page;
    }

    /** The rows of the list: "1 - shown / all" for the records the where clause selects. */
    private void assertRowCount(String where) throws Exception
    {
        int count = mboSet("ASSET", where).count();
        assertEquals("1 - " + Math.min(count, 20) + " / " + count, browser.find("<span class=\"rowcount\">([^<]*)<"));
    }

    @Test
    public void signInShowsTheAssetList() throws Exception
    {
        String page = signIn();
        assertRowCount("1 = 1");
        for (String asset : new String[] {"PUMP100", "PUMP200", "FAN300"})
            assertTrue(asset, page.contains("class=\"link\">" + asset + "</button>"));
    }

    @Test
    public void wrongPasswordComesBackToTheLoginPageWithItsMessage() throws Exception
    {
        browser.signIn("maxadmin", "wrong");
        assertTrue(browser.getURI().getPath().endsWith("/webclient/login/login.jsp"));
        assertEquals(mboSet("MAXMESSAGES", "msggroup = 'access' and msgkey = 'invaliduser'").getMbo(0).getString("value"),
            browser.find("<div id=\"loginerror\">([^<]*)<"));
    }

    @Test
    public void userWithoutTheStartApplicationIsSignedOutWithTheReason() throws Exception
    {
        browser.signIn("nostart", "nostart");
        assertTrue(browser.getURI().getPath().endsWith("/webclient/login/logout.jsp"));
        assertEquals("You have no access to Assets, the application that opens when you sign in.",
            browser.find("<div id=\"logoutmessage\">([^<]*)<"));
    }

    @Test
    public void queryByExampleNarrowsTheList() throws Exception
    {
        signIn();
        String page = browser.event("setvalue", "results_showlist_assetnum_-2-textbox", "PUMP");
        assertRowCount("assetnum like '%PUMP%'");
        assertTrue(page.contains(">PUMP200</button>"));
        assertFalse(page.contains(">FAN300</button>"));
    }

    @Test
    public void editedDescriptionOfTheSelectedRecordIsSaved() throws Exception
    {
        signIn();
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">FAN300<");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
        assertEquals("FAN300", browser.field("main_assetnum-textbox"));
        browser.event("setvalue", "main_description-textbox", "Roof exhaust fan");
        browser.event("click", "toolbar_save-pb", "");
        assertEquals("Roof exhaust fan", mboSet("ASSET", "assetnum = 'FAN300'").getMbo(0).getString("description"));
    }

    @Test
    public void newRecordWithoutItsRequiredValueShowsTheMessageAndSavesNothing() throws Exception
    {
        signIn();
        browser.event("click", "toolbar_insert-pb", "");
        browser.event("setvalue", "main_description-textbox", "No number given");
        browser.event("setvalue", "main_siteid-textbox", "MAINSITE");
        browser.event("click", "toolbar_save-pb", "");
        String message = browser.find("(?s)<div class=\"messagebox\"[^>]*>.*?<p class=\"message\">([^<]*)<");
        assertTrue(message, message.contains("A value is required") && message.contains("ASSETNUM"));
        assertTrue(mboSet("ASSET", "description = 'No number given'").isEmpty());
    }

    @Test
    public void newAssetIsSaved() throws Exception
    {
        signIn();
        browser.event("click", "toolbar_insert-pb", "");
        browser.event("setvalue", "main_assetnum-textbox", "WEBNEW1");
        browser.event("setvalue", "main_siteid-textbox", "MAINSITE");
        browser.event("click", "toolbar_save-pb", "");
        assertEquals(1, mboSet("ASSET", "assetnum = 'WEBNEW1' and siteid = 'MAINSITE'").count());
    }

    @Test
    public void signOutEndsTheSession() throws Exception
    {
        signIn();
        String uisessionid = browser.find("name=\"uisessionid\" value=\"([^\"]*)\"");
        browser.event("click", "toolbar_signout-pb", "");
        assertTrue(browser.getURI().getPath().endsWith("/webclient/login/logout.jsp"));
        browser.post("/ui/maximo.jsp", "uisessionid", uisessionid, "event", "changetab", "targetid", "asset", "value", "main");
        assertTrue(browser.getURI().getPath().endsWith("/webclient/login/login.jsp"));
    }
}
