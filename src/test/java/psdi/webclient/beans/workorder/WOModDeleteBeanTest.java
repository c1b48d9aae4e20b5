/*
 * Drives the work order tracking pages through a WebClientBrowser session and then checks the
 * database. The one test signs in, filters the list to a single work order and opens the
 * modify-assignments dialog from the plans tab. It enters hours, applies them to all, confirms,
 * saves and counts the matching ASSIGNMENT rows. JUnit runs the static startServer and stopServer
 * once, before and after all tests of the class.
 */
package psdi.webclient.beans.workorder;

import static org.junit.Assert.assertEquals;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.webclient.system.controller.WebClientBrowser;

/**
 * Modify Assignments of work order tracking: the hours edited on one user's assignment are
 * applied to every assignment of the work order, and saved with it.
 */
public class WOModDeleteBeanTest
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
    public void editedHoursGoToEveryUser() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "wotrack");
        // The list's wonum filter field receives the number and filterrows applies it, so
        // selectFromList then picks from the narrowed list.
        browser.event("setvalue", "results_showlist_wonum_-2-textbox", "WO13951");
        browser.event("filterrows", "results_showlist", "");
        browser.selectFromList("WO13951");
        browser.event("changetab", "wotrack", "plans");
        browser.event("click", "plans_assignments_modify-pb", "");
        browser.event("setvalue", "womoddelete_hoursfield-textbox", "6");
        browser.event("click", "womoddelete_applyall-pb", "");
        browser.event("click", "womoddelete_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        // Three ASSIGNMENT rows of WO13951 must carry 6 hours, so the value typed once has to
        // reach more than the single row being edited.
        assertEquals(3, mboSet("ASSIGNMENT", "wonum = 'WO13951' and laborhrs = 6").count());
    }
}
