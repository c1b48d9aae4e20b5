/*
 * Exercises the work order, change, activity, release and quick reporting applications by
 * replaying page events through a WebClientBrowser, then reading the resulting rows back with
 * mboSet queries. Each test signs in as maxadmin and loads an application, usually through open,
 * which also picks a work order from the list. It then fires clicks, value settings and tab
 * changes by control id, and asserts on either the returned page HTML or the stored fields. The
 * server starts once for the class, so every test works on the same data. The two tests that
 * insert rows directly through mboSet delete them again.
 */
package psdi.webclient.beans.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The work order applications through the page: the status of a work order changed with its
 * children's, a task's status, labor and tools planned, labor reported, a change made from a
 * change, quick reporting, and the rules that refuse a change.
 */
public class WorkorderBeansTest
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

    /**
     * Reads one attribute of the first WORKORDER row with the given number, as a string; the
     * number is placed between single quotes in the where clause exactly as given.
     */
    private static String wo(String wonum, String attribute) throws Exception
    {
        return mboSet("WORKORDER", "wonum = '" + wonum + "'").getMbo(0).getString(attribute);
    }

    // opens the application on the work order of the list
    private String open(String app, String wonum) throws Exception
    {
        // The value returned is the page HTML produced by the list selection, which
        // changeIsCreatedFromAChange and the workflow display test search directly.
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", app);
        return select(wonum);
    }

    private String select(String wonum) throws Exception
    {
        // Called on its own where the application is already loaded, as after changeapp or after
        // going back to the results tab.
        return browser.selectFromList(wonum);
    }

    @Test
    public void listLeavesOutTasksAndHistory() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        String page = browser.event("loadapp", "", "wotrack");
        // WO10903 is row 0 of WO10901's tasks table in taskStatusChangesThroughTheTasksTab, so its
        // absence from the list shows that tasks are left out.
        assertTrue(page.contains("WO10901"));
        assertFalse(page.contains("WO10903"));
        assertFalse(page.contains("WO10904"));
    }

    @Test
    public void statusChangesWithTheChildren() throws Exception
    {
        open("wotrack", "WO10901");
        browser.event("click", "toolbar_status-pb", "");
        browser.event("setvalue", "status_status-textbox", "APPR");
        String page = browser.event("click", "status_ok-pb", "");
        // WO10902 and WO10903 must take APPR along with WO10901, so the status dialog reaches the
        // children as well as the record itself.
        assertEquals("APPR", wo("WO10901", "status"));
        assertEquals("APPR", wo("WO10902", "status"));
        assertEquals("APPR", wo("WO10903", "status"));
        // One WOSTATUS row for WO10902 in APPR shows that the child got a status history row, not
        // only a changed field.
        assertEquals(1, mboSet("WOSTATUS", "wonum = 'WO10902' and status = 'APPR'").count());
    }

    @Test
    public void refusedStatusComesBackAsTheRulesMessage() throws Exception
    {
        open("wotrack", "WO10907");
        browser.event("click", "toolbar_status-pb", "");
        // Moving to INPRG first sets up the condition for the refusal: a started work order must
        // not be cancelled.
        browser.event("setvalue", "status_status-textbox", "INPRG");
        browser.event("click", "status_ok-pb", "");
        browser.event("click", "toolbar_status-pb", "");
        browser.event("setvalue", "status_status-textbox", "CAN");
        String page = browser.event("click", "status_ok-pb", "");
        assertTrue(page.contains("has started and cannot be cancelled"));
        // The stored status stays INPRG, so a refused change leaves the record as it was.
        assertEquals("INPRG", wo("WO10907", "status"));
    }

    @Test
    public void statusOutsideTheDomainIsRefusedWithItsText() throws Exception
    {
        open("wotrack", "WO10907");
        browser.event("click", "toolbar_status-pb", "");
        browser.event("setvalue", "status_status-textbox", "FIXED");
        String page = browser.event("click", "status_ok-pb", "");
        // Passing page as the assertion message prints the whole HTML if the domain text is
        // missing.
        assertTrue(page, page.contains("FIXED is not a valid value of the domain WOSTATUS."));
    }

    @Test
    public void taskStatusChangesThroughTheTasksTab() throws Exception
    {
        open("wotrack", "WO10901");
        browser.event("changetab", "wotrack", "tasks");
        // The task row's detail is expanded before the taskstatus event on the same row index 0;
        // the result is read from WO10903, the task at that row.
        browser.event("toggledetailstate", "tasks_table[R:0]", "0");
        browser.event("taskstatus", "tasks_table[R:0]", "0");
        browser.event("setvalue", "taskstatus_status-textbox", "INPRG");
        browser.event("click", "taskstatus_ok-pb", "");
        assertEquals("INPRG", wo("WO10903", "status"));
    }

    @Test
    public void laborAndToolsArePlanned() throws Exception
    {
        open("wotrack", "W782");
        browser.event("changetab", "wotrack", "plans");
        browser.event("click", "plans_labor_new-pb", "");
        browser.event("setvalue", "plans_labor_craftfield-textbox", "ELECT");
        browser.event("setvalue", "plans_labor_hoursfield-textbox", "4");
        browser.event("click", "plans_tools_new-pb", "");
        browser.event("setvalue", "plans_tools_itemfield-textbox", "MULTIMETER");
        browser.event("setvalue", "plans_tools_hoursfield-textbox", "2");
        // The labor row and the tool row are added before a single save, so both plans are stored
        // together.
        browser.event("click", "toolbar_save-pb", "");
        // The hours typed as the text 4 are compared as a double with a tolerance of 0.001.
        assertEquals(4.0, mboSet("WPLABOR", "wonum = 'W782' and craft = 'ELECT'").getMbo(0).getDouble("laborhrs"), 0.001);
        assertEquals(1, mboSet("WPTOOL", "wonum = 'W782' and itemnum = 'MULTIMETER'").count());
    }

    @Test
    public void plansOfACompletedWorkOrderAreRefused() throws Exception
    {
        open("wotrack", "KW1");
        browser.event("click", "toolbar_status-pb", "");
        browser.event("setvalue", "status_status-textbox", "COMP");
        browser.event("click", "status_ok-pb", "");
        // The message box shown after completing KW1 is closed before the plans tab is opened, and
        // again between the two refusals, so each returned page is checked for its own message.
        browser.event("click", "msgbox_close-pb", "");
        browser.event("changetab", "wotrack", "plans");
        String page = browser.event("click", "plans_labor_select-pb", "");
        assertTrue(page.contains("The plans of work order KW1 cannot be edited in status COMP."));
        browser.event("click", "msgbox_close-pb", "");
        page = browser.event("click", "plans_tools_select-pb", "");
        assertTrue(page.contains("The WPTOOL plans of work order KW1 cannot change in status COMP."));
    }

    @Test
    public void actualLaborIsReported() throws Exception
    {
        open("wotrack", "W781");
        browser.event("changetab", "wotrack", "actuals");
        browser.event("click", "actuals_labor_new-pb", "");
        // Both new and addrow go to the actuals labor table before its fields are set.
        browser.event("addrow", "actuals_labor", "");
        browser.event("setvalue", "actuals_labor_laborfield-textbox", "WILSON");
        browser.event("setvalue", "actuals_labor_hoursfield-textbox", "5");
        browser.event("click", "toolbar_save-pb", "");
        MboSetRemote trans = mboSet("LABTRANS", "refwo = 'W781' and laborcode = 'WILSON'");
        // The LABTRANS row found by refwo and laborcode must hold the 5 entered hours as
        // regularhrs.
        assertEquals(5.0, trans.getMbo(0).getDouble("regularhrs"), 0.001);
    }

    @Test
    public void changeIsCreatedFromAChange() throws Exception
    {
        String page = open("change", "WO10905");
        // The change application's page for WO10905 must not list WO10906.
        assertFalse(page.contains("WO10906"));
        browser.event("click", "toolbar_createchange-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        // The created record is found through origrecordid, which has to point back to WO10905;
        // its class must be CHANGE and its description Upgrade the controller.
        MboSetRemote made = mboSet("WORKORDER", "origrecordid = 'WO10905'");
        assertEquals("CHANGE", made.getMbo(0).getString("woclass"));
        assertEquals("Upgrade the controller", made.getMbo(0).getString("description"));
    }

    @Test
    public void quickReportedWorkStartsInProgress() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "quickrep");
        // Quick reporting starts from the toolbar new button rather than from a list selection.
        browser.event("click", "toolbar_new-pb", "");
        browser.event("setvalue", "main_description-textbox", "Fix the door latch");
        browser.event("click", "main_tasks_new-pb", "");
        browser.event("setvalue", "main_tasks_descfield-textbox", "Oil the hinge");
        browser.event("click", "toolbar_save-pb", "");
        assertEquals("INPRG", mboSet("WORKORDER", "description = 'Fix the door latch'").getMbo(0).getString("status"));
        // The task added before the same save must exist as its own WORKORDER row with istask = 1.
        assertEquals(1, mboSet("WORKORDER", "description = 'Oil the hinge' and istask = 1").count());
    }

    @Test
    public void activitiesListsOnlyActivitiesAndAReleaseIsMade() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        String page = browser.event("loadapp", "", "activity");
        assertTrue(page.contains("WO10907"));
        // WO10905, which the change test opens in the change application, must not appear in the
        // activity list.
        assertFalse(page.contains("WO10905"));
        // changeapp switches to release within the same session, so select is used here instead of
        // open.
        browser.event("changeapp", "", "release");
        select("WO10906");
        browser.event("click", "toolbar_createrelease-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        MboSetRemote made = mboSet("WORKORDER", "origrecordid = 'WO10906'");
        assertEquals("RELEASE", made.getMbo(0).getString("woclass"));
    }

    @Test
    public void completedAssignmentReportsLaborAndCompletesTheWork() throws Exception
    {
        open("wotrack", "WO10908");
        browser.event("changetab", "wotrack", "plans");
        // One completion click is expected to do three things: set assignment 10921 to COMPLETE,
        // write a LABTRANS row for WILSON and move WO10908 to COMP.
        browser.event("click", "plans_assignments_complete-pb", "");
        assertEquals("COMPLETE", mboSet("ASSIGNMENT", "assignmentid = 10921").getMbo(0).getString("status"));
        assertEquals(1, mboSet("LABTRANS", "refwo = 'WO10908' and laborcode = 'WILSON'").count());
        assertEquals("COMP", wo("WO10908", "status"));
    }

    @Test
    public void completedAssignmentsHoursShowOnTheActualsTab() throws Exception
    {
        open("wotrack", "WO10912");
        browser.event("changetab", "wotrack", "plans");
        browser.event("click", "plans_assignments_complete-pb", "");
        browser.event("changetab", "wotrack", "actuals");
        // The actuals tab has to show 3 hours, matching the regularhrs of the stored LABTRANS row,
        // so the page and the database agree.
        assertEquals("3", browser.field("actuals_labor_hoursfield-textbox"));
        assertEquals(3.0, mboSet("LABTRANS", "refwo = 'WO10912'").getMbo(0).getDouble("regularhrs"), 0.001);
    }

    @Test
    public void assignmentOfUnapprovedWorkIsNotCompleted() throws Exception
    {
        open("wotrack", "WO10909");
        browser.event("changetab", "wotrack", "plans");
        String page = browser.event("click", "plans_assignments_complete-pb", "");
        // The completion is refused with the approval message, and assignment 10922 keeps
        // ASSIGNED.
        assertTrue(page.contains("An assignment of a work order waiting for approval cannot be completed."));
        assertEquals("ASSIGNED", mboSet("ASSIGNMENT", "assignmentid = 10922").getMbo(0).getString("status"));
    }

    @Test
    public void workflowButtonShowsItsProcessActiveOnTheRecord() throws Exception
    {
        // A where clause that matches nothing gives an empty set to add the new WOAPPR instance
        // to.
        MboSetRemote instances = mboSet("WFINSTANCE", "1 = 0");
        MboRemote instance = instances.add();
        instance.setValue("processname", "WOAPPR");
        instance.setValue("ownertable", "WORKORDER");
        instance.setValue("ownerid", 10908);
        instances.save();
        // Owner id 10908 is taken as WO10908's id: its page must show the active route icon, while
        // WO10909, selected after going back to results, shows the plain one.
        assertTrue(open("wotrack", "WO10908").contains("/webclient/images/wfrouteon.gif\" alt=\"\">Route<"));
        browser.event("changetab", "wotrack", "results");
        assertTrue(select("WO10909").contains("/webclient/images/wfroute.gif\" alt=\"\">Route<"));
        // The instance is deleted and saved so that later tests see no active process on WO10908.
        instance.delete();
        instances.save();
    }

    @Test
    public void workflowButtonStartsItsProcessOnTheRecord() throws Exception
    {
        open("wotrack", "WO10911");
        // Clicking toolbar workflow button 0 must leave exactly one active WOAPPR instance owned
        // by 10911, with the active route icon on the returned page.
        String page = browser.event("click", "toolbar_wf_button_0-tbb", "");
        assertEquals(1, mboSet("WFINSTANCE", "processname = 'WOAPPR' and ownerid = 10911 and active = 1").count());
        assertTrue(page.contains("/webclient/images/wfrouteon.gif\" alt=\"\">Route<"));
    }

    @Test
    public void selectedWorkOrderBecomesAChild() throws Exception
    {
        open("wotrack", "WO10910");
        String page = browser.event("click", "main_children_select-pb", "");
        // WO10903 must not be offered as a child.
        assertFalse(page.contains(">WO10903<"));
        // The regex group captures the hidden value in front of WO10911's link. That value serves
        // both as the row index in the target id and as the event value of toggleselectrow.
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">WO10911<");
        browser.event("toggleselectrow", "selectworkorders_table[R:" + row + "]", row);
        browser.event("click", "selectworkorders_ok-pb", "");
        assertEquals("WO10910", wo("WO10911", "parent"));
    }

    @Test
    public void anAncestorPickedAsAChildIsRefused() throws Exception
    {
        // Two rows are created directly, with WOCYCLE2 under WOCYCLE1, so that picking WOCYCLE1 as
        // a child of WOCYCLE2 would form a loop.
        MboSetRemote wos = mboSet("WORKORDER", "1 = 0");
        MboRemote parent = wos.add();
        parent.setValue("wonum", "WOCYCLE1");
        parent.setValue("siteid", "MAINSITE");
        parent.setValue("description", "Rebuild the gearbox");
        MboRemote child = wos.add();
        child.setValue("wonum", "WOCYCLE2");
        child.setValue("siteid", "MAINSITE");
        child.setValue("parent", "WOCYCLE1");
        wos.save();
        try
        {
            open("wotrack", "WOCYCLE2");
            browser.event("click", "main_children_select-pb", "");
            String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">WOCYCLE1<");
            browser.event("toggleselectrow", "selectworkorders_table[R:" + row + "]", row);
            String page = browser.event("click", "selectworkorders_ok-pb", "");
            // WOCYCLE1's parent stays unset, read as an empty string, and the page carries the
            // refusal message.
            assertEquals("", wo("WOCYCLE1", "parent"));
            assertTrue(page.contains("Work order WOCYCLE2 is below work order WOCYCLE1 and cannot become its parent."));
        }
        finally
        {
            // the work order list of other tests shows one page
            wos = mboSet("WORKORDER", "wonum in ('WOCYCLE1', 'WOCYCLE2')");
            // Both rows are selected by number and removed in one save, even when an assertion
            // above fails.
            wos.deleteAll();
            wos.save();
        }
    }
}
