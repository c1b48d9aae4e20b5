/*
 * Drives the database configuration application's admin-mode dialogs through a signed-in browser.
 * Each result is checked in two places: the text of the page that comes back and the server's own
 * admin-mode flag. waitForAdminMode covers the delay between a button click and that flag. The
 * package test first adds a package row through sql, then expects the package's name in the reply
 * and removes the row afterwards.
 */
package psdi.webclient.beans.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * Admin mode, from the database configuration application's dialogs (AdminModeBean): the
 * properties that turning it on needs, turning it on and off, and the question that active
 * migration packages raise.
 */
public class AdminModeBeanTest
{
    /**
     * JUnit 4 builds a new test instance for each test method, so every test has its own browser
     * and signs in again.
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
        // Admin mode is turned off before the server stops, so a test that fails while it is on
        // does not leave it on.
        MXServer.getMXServer().setAdminModeOn(false);
        WebClientBrowser.stopServer();
    }

    /**
     * Checks the flag up to 50 times, 100 ms apart, which is about five seconds, and then reports
     * whether it finally matches. A flag that already has the wanted value returns true at once.
     */
    private static boolean waitForAdminMode(boolean on) throws Exception
    {
        for (int i = 0; i < 50 && MXServer.getMXServer().isAdminModeOn(false) != on; i++)
            Thread.sleep(100);
        return MXServer.getMXServer().isAdminModeOn(false) == on;
    }

    private static void sql(String statement, String value) throws Exception
    {
        DBManager db = MXServer.getMXServer().getDBManager();
        // Writes through the server's system connection rather than the browser, binding value to
        // the statement's single placeholder.
        Connection con = db.getConnection(db.getSystemConnectionKey());
        try (PreparedStatement ps = con.prepareStatement(statement))
        {
            ps.setString(1, value);
            ps.executeUpdate();
            // Commits only when auto-commit is off, so the change is visible to the server's own
            // reads either way; the connection is freed in finally even if the update throws.
            if (!con.getAutoCommit())
                con.commit();
        }
        finally
        {
            db.freeConnection(db.getSystemConnectionKey());
        }
    }

    @Test
    public void adminModeIsTurnedOnAndOff() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "configur");
        assertTrue(browser.event("click", "toolbar_adminpending-pb", "").contains("Admin mode is off."));
        browser.event("click", "msgbox_ok-pb", "");
        browser.event("setvalue", "adminmode_pending_smtphost-textbox", "mail.example.org");
        browser.event("setvalue", "adminmode_pending_adminemail-textbox", "admin@example.org");
        assertTrue(browser.event("click", "adminmode_pending_saveprops_button-pb", "").contains("The properties are updated."));
        browser.event("click", "msgbox_ok-pb", "");
        browser.event("click", "adminmode_pending_close_button-pb", "");

        browser.event("click", "toolbar_adminon-pb", "");
        assertTrue(browser.event("click", "adminmode_on_on_button-pb", "").contains("Admin mode is being turned on."));
        assertTrue(waitForAdminMode(true));
        browser.event("click", "msgbox_ok-pb", "");
        assertTrue(browser.event("click", "adminmode_on_refresh_button-pb", "").contains("Admin mode is on."));
        browser.event("click", "msgbox_ok-pb", "");
        browser.event("click", "adminmode_on_close_button-pb", "");

        browser.event("click", "toolbar_adminoff-pb", "");
        assertTrue(browser.event("click", "adminmode_off_off_button-pb", "").contains("Admin mode is being turned off."));
        assertTrue(waitForAdminMode(false));
    }

    @Test
    public void activeChangePackageIsAskedAboutAndNoKeepsAdminModeOff() throws Exception
    {
        // An active CHANGE package named PKGN1 makes turning admin mode on raise a question that
        // names it.
        sql("insert into dmpackagedef (dmpackagedefid, pkgdefname, type, active) values (9001, ?, 'CHANGE', 1)", "PKGN1");
        try
        {
            browser.signIn("maxadmin", "maxadmin");
            browser.event("changeapp", "x", "configur");
            browser.event("click", "toolbar_adminon-pb", "");
            assertTrue(browser.event("click", "adminmode_on_on_button-pb", "").contains("PKGN1"));
            browser.event("click", "msgbox_no-pb", "");
            // The 300 ms pause gives a turn-on that started despite the No answer time to show in
            // the flag.
            Thread.sleep(300);
            assertFalse(MXServer.getMXServer().isAdminModeOn(false));
        }
        finally
        {
            // The row is deleted by name even when an assertion fails, so later tests are not
            // asked about it.
            sql("delete from dmpackagedef where pkgdefname = ?", "PKGN1");
        }
    }
}
