/*
 * Tests work order tracking through replayed page events: assigning a new parent and the
 * WOANCESTOR rows that follow, entering a specification, and reporting labor on the actuals tab in
 * three ways. Those three are selected labor, a new row and planned labor under a contract. It
 * also checks specifications copied to attribute updates, and one test calls the WOSetRemote API
 * directly to check the descendant rule. Records are opened either with open, from the full list,
 * or with openAlone, which filters the list first; the actuals tests use openAlone. Results are
 * read back with mboSet queries on the server shared by the class.
 */
package psdi.webclient.beans.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.app.workorder.WOSetRemote;
import psdi.util.MXApplicationException;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * Work order tracking through the page: a new parent assigned (the hierarchy follows), the
 * specifications, labor and planned labor reported as actuals, specifications copied to the
 * attribute updates; and the rules they rest on.
 */
public class WorkorderParentAndActualsTest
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

    private String open(String wonum) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "wotrack");
        // Returns the page after choosing the work order from the unfiltered list.
        return browser.selectFromList(wonum);
    }

    // the list filtered to the work order, which the actuals dialogs read as the application's first
    private String openAlone(String wonum) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "wotrack");
        browser.event("setvalue", "results_showlist_wonum_-2-textbox", wonum);
        browser.event("filterrows", "results_showlist", "");
        // Selects row 0 of the filtered list, which relies on the filter leaving the wanted work
        // order first.
        return browser.event("selectrecord", "results_showlist[R:0]", "0");
    }

    private static int level(String wonum, String ancestor) throws Exception
    {
        // Reads hierarchylevels of the WOANCESTOR row linking a work order to one ancestor. In the
        // new-parent test the level is 1 for the ancestor directly above, and 2 one generation
        // further up.
        return mboSet("WOANCESTOR", "wonum = '" + wonum + "' and ancestor = '" + ancestor + "'").getMbo(0).getInt("hierarchylevels");
    }

    @Test
    public void newParentIsAssignedAndTheHierarchyFollows() throws Exception
    {
        open("WO10932");
        String page = browser.event("click", "main_children_newparent-pb", "");
        // With (?s) the dot also crosses line breaks, so the match runs over the whole page; it
        // must fail, meaning the dialog offers neither WO10932 itself nor WO10933, which the
        // checks below place under WO10932.
        assertFalse(page.matches("(?s).*asgnnewprnt_table\\[R:\\d+\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">WO1093[23]<.*"));
        String row = browser.find("asgnnewprnt_table\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">WO10934<");
        browser.event("selectrecord", "asgnnewprnt_table[R:" + row + "]", row);
        assertEquals("WO10934", mboSet("WORKORDER", "wonum = 'WO10932'").getMbo(0).getString("parent"));
        // After WO10934 is picked, WO10932 sits one level below it and its child WO10933 two
        // levels below.
        assertEquals(1, level("WO10932", "WO10934"));
        assertEquals(2, level("WO10933", "WO10934"));
        // WO10933 must have no WOANCESTOR row pointing to WO10931.
        assertEquals(0, mboSet("WOANCESTOR", "wonum = 'WO10933' and ancestor = 'WO10931'").count());
    }

    @Test
    public void workOrderBelowIsRefusedAsParent() throws Exception
    {
        WOSetRemote set = (WOSetRemote) mboSet("WORKORDER", "wonum = 'WO10901'");
        try
        {
            // The record is selected before changeWorkOrderParent is called on the set, bypassing
            // the page.
            set.getMbo(0).select();
            set.changeWorkOrderParent(mboSet("WORKORDER", "wonum = 'WO10902'").getMbo(0));
            // WO10902 takes WO10901's status as its child in WorkorderBeansTest, so reaching this
            // line means the descendant went unrefused.
            fail();
        }
        catch (MXApplicationException e)
        {
            assertEquals("ParentIsDescendant", e.getErrorKey());
        }
    }

    @Test
    public void specificationIsEntered() throws Exception
    {
        open("WO10934");
        browser.event("click", "main_specs_new-pb", "");
        browser.event("setvalue", "main_specs_attrfield-textbox", "SPEED");
        browser.event("setvalue", "main_specs_valuefield-textbox", "1450 RPM");
        browser.event("click", "toolbar_save-pb", "");
        // The value 1450 RPM is stored in alnvalue, the alphanumeric column.
        assertEquals("1450 RPM", mboSet("WORKORDERSPEC", "wonum = 'WO10934' and assetattrid = 'SPEED'").getMbo(0).getString("alnvalue"));
    }

    @Test
    public void selectedLaborIsReported() throws Exception
    {
        openAlone("WO10934");
        browser.event("changetab", "wotrack", "actuals");
        browser.event("click", "actuals_labor_select-pb", "");
        // WILSON's row index is captured from the select dialog and used both in the target id and
        // as the event value.
        String row = browser.find("selectlaboronactuals_table\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">WILSON<");
        browser.event("toggleselectrow", "selectlaboronactuals_table[R:" + row + "]", row);
        browser.event("click", "selectlaboronactuals_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        // Craft ELECT is never set by the test, so the saved LABTRANS has to receive it from the
        // selected labor.
        assertEquals("ELECT", mboSet("LABTRANS", "refwo = 'WO10934' and laborcode = 'WILSON'").getMbo(0).getString("craft"));
    }

    @Test
    public void newLaborRowIsReported() throws Exception
    {
        openAlone("WO10933");
        browser.event("changetab", "wotrack", "actuals");
        // Unlike actualLaborIsReported in WorkorderBeansTest, no addrow event follows the new
        // button here.
        browser.event("click", "actuals_labor_new-pb", "");
        browser.event("setvalue", "actuals_labor_laborfield-textbox", "WILSON");
        browser.event("setvalue", "actuals_labor_hoursfield-textbox", "2");
        browser.event("click", "toolbar_save-pb", "");
        assertEquals(2.0, mboSet("LABTRANS", "refwo = 'WO10933' and laborcode = 'WILSON'").getMbo(0).getDouble("regularhrs"), 0.001);
    }

    @Test
    public void plannedLaborOfCurrentContractsIsReported() throws Exception
    {
        openAlone("WO10935");
        browser.event("changetab", "wotrack", "actuals");
        String page = browser.event("click", "actuals_labor_planned-pb", "");
        assertTrue(page.contains(">LC10941<"));
        // The dialog must list LC10941 but not LC10942, the contract that the test name marks as
        // not current.
        assertFalse(page.contains(">LC10942<"));
        String row = browser.find("selectplannedlaboronactuals_table\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">LC10941<");
        browser.event("toggleselectrow", "selectplannedlaboronactuals_table[R:" + row + "]", row);
        browser.event("click", "selectplannedlaboronactuals_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        // Choosing LC10941 yields a LABTRANS row with 6 regular hours, carrying that contract
        // number.
        assertEquals(6.0, mboSet("LABTRANS", "refwo = 'WO10935'").getMbo(0).getDouble("regularhrs"), 0.001);
        assertEquals("LC10941", mboSet("LABTRANS", "refwo = 'WO10935'").getMbo(0).getString("contractnum"));
    }

    @Test
    public void specificationsAreCopiedToTheAttributeUpdates() throws Exception
    {
        open("WO10936");
        browser.event("changetab", "wotrack", "modify");
        // Row 0 of the assets table is expanded, and both copy buttons are then clicked before one
        // save.
        browser.event("toggledetailstate", "modify_assets[R:0]", "0");
        browser.event("click", "modify_assetspecs_copy-pb", "");
        browser.event("click", "modify_locspecs_copy-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        // The asset specification FLOWRATE is stored as numvalue 120, while SEALTYPE of PUMP100
        // goes to alnvalue.
        assertEquals(120.0, mboSet("AUTOATTRUPDATE", "wonum = 'WO10936' and objectname = 'ASSET' and assetattrid = 'FLOWRATE'").getMbo(0).getDouble("numvalue"), 0.001);
        assertEquals("MECHANICAL", mboSet("AUTOATTRUPDATE", "wonum = 'WO10936' and keyvalue = 'PUMP100' and assetattrid = 'SEALTYPE'").getMbo(0).getString("alnvalue"));
        // One AUTOATTRUPDATE row for location PUMPHOUSE shows that the location specifications
        // were copied too.
        assertEquals(1, mboSet("AUTOATTRUPDATE", "wonum = 'WO10936' and objectname = 'LOCATIONS' and keyvalue = 'PUMPHOUSE'").count());
    }

    @Test
    public void rowWithoutACIIsRefusedItsSpecifications() throws Exception
    {
        open("WO10936");
        browser.event("changetab", "wotrack", "modify");
        browser.event("toggledetailstate", "modify_assets[R:0]", "0");
        String page = browser.event("click", "modify_cispecs_copy-pb", "");
        assertTrue(page.contains("The row names no CI whose specifications could be copied."));
        // The CI check covers every work order, not only WO10936: no AUTOATTRUPDATE row for a CI
        // may exist at all.
        assertEquals(0, mboSet("AUTOATTRUPDATE", "objectname = 'CI'").count());
    }
}
