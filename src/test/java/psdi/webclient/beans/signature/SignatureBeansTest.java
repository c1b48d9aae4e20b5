/*
 * Walks the forgotten-password page as a visitor acting for the user FORGETFUL and checks the
 * stored password hash and later sign-ins. request loads the login page, follows its
 * forgotten-password link, fills the login id, the hint answer and the new password twice, then
 * submits. passwordHash reads the stored value straight from MAXUSER so tests can compare it
 * before and after.
 */
package psdi.webclient.beans.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.util.MXSession;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * Forgotten passwords through the page, opened from the login page's link as the self-registering
 * user: the hint's answer resets the password and signs out; a wrong answer is refused.
 */
public class SignatureBeansTest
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

    private String request(String answer, String password) throws Exception
    {
        browser.get("/ui/maximo.jsp");
        // The link is followed without its /maximo prefix and with &amp; turned back into &.
        browser.get(browser.find("id=\"forgotpassword\" href=\"/maximo([^\"]*)\"").replace("&amp;", "&"));
        browser.event("setvalue", "main_loginid-textbox", "forgetful");
        browser.event("setvalue", "main_pwhintanswer-textbox", answer);
        browser.event("setvalue", "main_password-textbox", password);
        browser.event("setvalue", "main_passwordcheck-textbox", password);
        return browser.event("click", "main_submit-pb", "");
    }

    private static String passwordHash() throws Exception
    {
        return mboSet("MAXUSER", "userid = 'FORGETFUL'").getMbo(0).getString("password");
    }

    @Test
    public void hintAnswerResetsThePassword() throws Exception
    {
        assertTrue(request("rex", "newsecret").contains("Your password has been reset"));
        // MXSession.matches checks the plain new password against the stored hash.
        assertTrue(MXSession.matches("newsecret", passwordHash()));
        // Each sign-in uses a fresh browser: the old password must fail and the new one must
        // succeed.
        assertTrue(new WebClientBrowser().signIn("forgetful", "maxadmin").contains("id=\"loginerror\""));
        assertFalse(new WebClientBrowser().signIn("forgetful", "newsecret").contains("id=\"loginerror\""));
    }

    @Test
    public void wrongAnswerIsRefused() throws Exception
    {
        // The test compares with the hash read at its own start, so it holds whichever test runs
        // first.
        String before = passwordHash();
        assertTrue(request("Fido", "other1234").contains("The answer to the password hint question is not right."));
        assertEquals(before, passwordHash());
    }
}
