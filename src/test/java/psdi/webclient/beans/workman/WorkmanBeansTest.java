/*
 * Works the assignment manager through the page and checks the ASSIGNMENT and WORKORDER records
 * with mboSet. open signs in and sets the work date. pick marks a row, by its link text, in the
 * work list or the labor table. The assign and start buttons then act on the marked rows. The
 * tests check both the assignments that succeed and the messages for those that are refused, where
 * the stored assignment must stay unchanged.
 */
package psdi.webclient.beans.workman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The assignment manager through the page: a work date picked, labor assigned to a work order's
 * assignment and the assignment dispatched (started); the rules that refuse an assignment of
 * labor, labor given to an assignment and its copies, and a double booking held back.
 */
public class WorkmanBeansTest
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

    private static MboRemote assignment(long id) throws Exception
    {
        return mboSet("ASSIGNMENT", "assignmentid = " + id).getMbo(0);
    }

    // opens the assignment manager on the work date given
    private void open(String workDate) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "workman");
        browser.event("click", "toolbar_workdate-pb", "");
        browser.event("setvalue", "selwrkdate_grid_1-textbox", workDate);
        // The chosen work date is what the assignment's schedule dates are taken from.
        browser.event("click", "selwrkdate_ok-pb", "");
    }

    // selects the row of the table that shows the text
    private void pick(String table, String text) throws Exception
    {
        String row = browser.find(table + "\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">" + text + "<");
        // toggleselectrow marks the row instead of opening it, so marks in the work list and the
        // labor table add up until a button uses them.
        browser.event("toggleselectrow", table + "[R:" + row + "]", row);
    }

    @Test
    public void laborAssignedOnTheWorkDateAndDispatched() throws Exception
    {
        open("2027-01-04");
        pick("results_showlist", "WO81921");
        pick("select_labor_table", "AMANN");
        browser.event("click", "toolbar_assign-pb", "");
        // Assigning stores the labor and ASSIGNED status, a scheduledate at midnight of the work
        // date, and a finishdate three hours later.
        assertEquals("AMANN", assignment(81931).getString("laborcode"));
        assertEquals("ASSIGNED", assignment(81931).getString("status"));
        assertEquals("2027-01-04 00:00:00", assignment(81931).getString("scheduledate"));
        assertEquals("2027-01-04 03:00:00", assignment(81931).getString("finishdate"));
        // The work order's row is marked again before Start, which opens the Start Assignment
        // dialog.
        pick("results_showlist", "WO81921");
        assertTrue(browser.event("click", "toolbar_start-pb", "").contains("Start Assignment"));
        browser.event("click", "startassign_ok-pb", "");
        // Starting sets the assignment to STARTED with a start date and moves the work order to
        // INPRG.
        assertEquals("STARTED", assignment(81931).getString("status"));
        assertTrue(!assignment(81931).isNull("startdate"));
        assertEquals("INPRG", mboSet("WORKORDER", "wonum = 'WO81921'").getMbo(0).getString("status"));
    }

    @Test
    public void laborOfAnotherCraftIsRefused() throws Exception
    {
        open("2027-01-05");
        pick("results_showlist", "WO81923");
        pick("select_labor_table", "AMANN");
        // Labor of the wrong craft is refused; the assignment keeps no labor and stays WAITASGN.
        assertTrue(browser.event("click", "toolbar_assign-pb", "").contains("Labor AMANN is not of craft ELECT."));
        assertTrue(assignment(81933).isNull("laborcode"));
        assertEquals("WAITASGN", assignment(81933).getString("status"));
    }

    @Test
    public void assignedWorkIsNotAssignedAgain() throws Exception
    {
        open("2027-01-06");
        pick("results_showlist", "WO81925");
        pick("select_labor_table", "AMANN");
        // An assignment that already has labor is not waiting for labor, so the other labor is
        // refused and the first is kept.
        assertTrue(browser.event("click", "toolbar_assign-pb", "").contains("The assignment of work order WO81925 is not waiting for labor."));
        assertEquals("AMBOB", assignment(81935).getString("laborcode"));
    }

    @Test
    public void eachLaborPickedTakesTheAssignment() throws Exception
    {
        open("2027-01-07");
        pick("results_showlist", "WO81922");
        pick("select_labor_table", "AMANN");
        // With two labor marked, the first takes the existing assignment and the second gets a new
        // copy of it for the same work order.
        pick("select_labor_table", "AMBOB");
        browser.event("click", "toolbar_assign-pb", "");
        assertEquals("AMANN", assignment(81932).getString("laborcode"));
        MboRemote copy = mboSet("ASSIGNMENT", "wonum = 'WO81922' and laborcode = 'AMBOB'").getMbo(0);
        assertEquals("ASSIGNED", copy.getString("status"));
        assertEquals("2027-01-07 00:00:00", copy.getString("scheduledate"));
    }

    @Test
    public void doubleBookingIsHeldBack() throws Exception
    {
        open("2027-02-01");
        pick("results_showlist", "WO81924");
        pick("select_labor_table", "AMBOB");
        // A booking clash is held back with a message, and the assignment stays WAITASGN.
        assertTrue(browser.event("click", "toolbar_assign-pb", "").contains("Labor Already Booked"));
        assertEquals("WAITASGN", assignment(81934).getString("status"));
    }
}
