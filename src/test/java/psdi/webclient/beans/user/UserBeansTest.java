/*
 * Tests the users application by driving its pages through a WebClientBrowser, which signs in,
 * sends page events and returns each reply as text. Results are then checked in the stored rows,
 * read fresh through mboSet or straight from the H2 database over JDBC. The server starts once for
 * the class and stops after the last test, so every test runs against the same running web
 * application. Most tests begin by signing in as the administrator and selecting the user they
 * edit. Several tests change CLERK1, so each one asserts only the field it set itself.
 */
package psdi.webclient.beans.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXSession;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The users application through the page: a password set in its dialog, a user deleted once the
 * administrator agrees (but never the signed-in user), a database user id given with its
 * password (and a bad id refused), the security controls saved from their dialog; an expired
 * password changed at sign-in (the change-password application).
 */
public class UserBeansTest
{
    /**
     * JUnit 4 builds a new instance for every test method, so each test gets its own browser and
     * sign-in while sharing the one server.
     */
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
     * Signs in as the administrator, loads the users application and selects the row of the given
     * user, so the next events act on that record. It returns the page that the selection answers
     * with.
     */
    private String openUser(String userid) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "user");
        return browser.selectFromList(userid);
    }

    /**
     * Queries again on every call, so it sees what the last save wrote. It returns the first
     * MAXUSER row whose userid matches the argument.
     */
    private static MboRemote user(String userid) throws Exception
    {
        return mboSet("MAXUSER", "userid = '" + userid + "'").getMbo(0);
    }

    @Test
    public void passwordSetInItsDialog() throws Exception
    {
        openUser("CLERK1");
        browser.event("click", "main_header_r1c1_setpwbutton-pb", "");
        browser.event("setvalue", "pwchange_password-textbox", "clerkpass1");
        browser.event("setvalue", "pwchange_check-textbox", "clerkpass1");
        browser.event("click", "pwchange_ok-pb", "");
        // The dialog's OK only puts the value on the record, and the toolbar save is what writes
        // it to the table read next.
        browser.event("click", "toolbar_save-pb", "");
        String kept = user("CLERK1").getString("password");
        // matches compares the plain password with the stored hash, because the column never holds
        // the password itself.
        assertTrue(MXSession.matches("clerkpass1", kept));
        // salted: the same password is kept under another hash each time
        assertFalse(kept.equals(MXSession.hash("clerkpass1")));
    }

    @Test
    public void userDeletedOnceAgreed() throws Exception
    {
        openUser("LEAVER");
        assertTrue(browser.event("click", "toolbar_delete-pb", "").contains("Delete this record?"));
        // After the first click only the question is shown, and the row must still be ACTIVE
        // because nothing is removed until the administrator agrees.
        assertEquals("ACTIVE", user("LEAVER").getString("status"));
        assertTrue(browser.event("click", "msgbox_yes-pb", "").contains("The record was deleted."));
        // Deleting marks the user's status DELETED instead of removing the row, drops every group
        // membership except EVERYONE, and takes the user out of the list the application loads.
        assertEquals("DELETED", user("LEAVER").getString("status"));
        assertTrue(mboSet("GROUPUSER", "userid = 'LEAVER' and groupname <> 'EVERYONE'").isEmpty());
        assertTrue(!browser.event("loadapp", "", "user").contains(">LEAVER<"));
    }

    @Test
    public void signedInUserIsNotDeleted() throws Exception
    {
        openUser("MAXADMIN");
        // The administrator is deleting its own signed-in account here, so the request is refused
        // with a message and the status stays ACTIVE.
        assertTrue(browser.event("click", "toolbar_delete-pb", "").contains("User MAXADMIN cannot be deleted"));
        assertEquals("ACTIVE", user("MAXADMIN").getString("status"));
    }

    @Test
    public void databaseUserGivenWithItsPassword() throws Exception
    {
        openUser("CLERK1");
        browser.event("click", "toolbar_dbaccess-pb", "");
        // The first attempt uses an id that the save refuses, and the column must stay empty after
        // the refusal.
        browser.event("setvalue", "databaseaccess_userid-textbox", "1bad");
        browser.event("setvalue", "databaseaccess_password-textbox", "dbpass");
        browser.event("setvalue", "databaseaccess_check-textbox", "dbpass");
        browser.event("click", "databaseaccess_ok-pb", "");
        assertTrue(browser.event("click", "toolbar_save-pb", "").contains("Database user ID 1bad is not valid"));
        assertEquals("", user("CLERK1").getString("databaseuserid"));
        // Closes the error box before the dialog is opened again. The second attempt enters only
        // the id.
        browser.event("click", "msgbox_close-pb", "");
        browser.event("click", "toolbar_dbaccess-pb", "");
        browser.event("setvalue", "databaseaccess_userid-textbox", "clerk_db");
        browser.event("click", "databaseaccess_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        // The id was typed as clerk_db and is stored in capitals.
        assertEquals("CLERK_DB", user("CLERK1").getString("databaseuserid"));
        // Asks H2 itself whether a database login named CLERK_DB now exists, which shows that
        // saving the user created the database user as well.
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:maximo", "maximo", "maximo");
            PreparedStatement ps = con.prepareStatement("select count(*) from information_schema.users where user_name = 'CLERK_DB'");
            ResultSet rs = ps.executeQuery())
        {
            rs.next();
            assertEquals(1, rs.getInt(1));
        }
    }

    @Test
    public void securityControlsSavedFromTheirDialog() throws Exception
    {
        openUser("CLERK1");
        browser.event("click", "toolbar_seccontrols-pb", "");
        browser.event("setvalue", "usersecurity_defsite-textbox", "EASTSITE");
        // No toolbar save follows, so the dialog's own OK is what writes defsite.
        browser.event("click", "usersecurity_ok-pb", "");
        assertEquals("EASTSITE", user("CLERK1").getString("defsite"));
    }

    @Test
    public void expiredPasswordIsChangedAtSignIn() throws Exception
    {
        // Signing in as newhire lands on the Change Password page instead of the start page.
        assertTrue(browser.signIn("newhire", "newhire").contains("<title>Change Password</title>"));
        browser.event("setvalue", "main_passwordinput-textbox", "hired2day");
        browser.event("setvalue", "main_passwordcheck-textbox", "hired2day");
        // Once the new password is accepted, the session goes on to the Assets application.
        assertTrue(browser.event("click", "main_changepswd-pb", "").contains("<title>Assets</title>"));
        assertTrue(MXSession.matches("hired2day", user("NEWHIRE").getString("password")));
        // A successful change also clears the expiration date.
        assertTrue(user("NEWHIRE").isNull("pwexpiration"));
    }

    @Test
    public void expiredPasswordWithoutTheChangePasswordApplicationSignsOut() throws Exception
    {
        // The clause 1=0 yields an empty set that is used only to add the new user row.
        MboSetRemote users = mboSet("MAXUSER", "1=0");
        MboRemote lapsed = users.add();
        // not put in the group of every user, which alone may open the change-password application
        lapsed.setValue("userid", "LAPSED", MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION);
        lapsed.setValue("loginid", "lapsed", MboConstants.NOACCESSCHECK);
        // The password is set through the same pair of entry fields that the dialog uses.
        lapsed.setValue("passwordinput", "lapsed1", MboConstants.NOACCESSCHECK);
        lapsed.setValue("passwordcheck", "lapsed1", MboConstants.NOACCESSCHECK);
        users.save();
        String page = browser.signIn("lapsed", "lapsed1");
        // The browser ends on the logout page and not on the Change Password page.
        assertTrue(browser.getURI().getPath().endsWith("/webclient/login/logout.jsp"));
        assertTrue(page.contains("Your password has expired. Contact your system administrator."));
    }

    /** A seeded user is in the group of every user, so it may change its password. */
    @Test
    public void seededUserMayChangeItsPassword() throws Exception
    {
        browser.signIn("finclerk", "finclerk");
        // Loading the changepswd application directly opens its page for this user.
        assertTrue(browser.event("loadapp", "", "changepswd").contains("<title>Change Password</title>"));
    }
}
