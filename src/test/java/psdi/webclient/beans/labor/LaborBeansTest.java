/*
 * Changes labor statuses through the labor application's status dialog in a WebClientBrowser
 * session, then reads the LABOR rows through mboSet. The openWilson helper signs in, loads the
 * application and selects WILSON. Each change opens the dialog from the toolbar, enters a status
 * and confirms with OK. The list-tab test creates two labor records itself and selects only one of
 * them before changing the status.
 */
package psdi.webclient.beans.labor;

import static org.junit.Assert.assertEquals;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The labor records through the page: the status of labor WILSON changed in the dialog, and a
 * status outside the list refused.
 */
public class LaborBeansTest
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

    private void openWilson() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "labor");
        browser.selectFromList("WILSON");
    }

    @Test
    public void laborStatusChanges() throws Exception
    {
        openWilson();
        browser.event("click", "toolbar_status-pb", "");
        browser.event("setvalue", "status_status-textbox", "INACTIVE");
        browser.event("click", "status_ok-pb", "");
        assertEquals("INACTIVE", mboSet("LABOR", "laborcode = 'WILSON'").getMbo(0).getString("status"));
    }

    @Test
    public void statusOutsideTheListChangesNothing() throws Exception
    {
        // Read before the attempt because an earlier test may already have set WILSON to INACTIVE;
        // comparing with this value keeps the check independent of test order.
        String status = mboSet("LABOR", "laborcode = 'WILSON'").getMbo(0).getString("status");
        openWilson();
        browser.event("click", "toolbar_status-pb", "");
        browser.event("setvalue", "status_status-textbox", "RETIRED");
        browser.event("click", "status_ok-pb", "");
        assertEquals(status, mboSet("LABOR", "laborcode = 'WILSON'").getMbo(0).getString("status"));
    }

    @Test
    public void aStatusChangeOnTheListTabChangesOnlyTheSelectedRecords() throws Exception
    {
        // The where clause 1=0 matches no row, giving an empty set to add the two new records to.
        MboSetRemote labor = mboSet("LABOR", "1=0");
        for (String code : new String[] {"LSTAT1", "LSTAT2"})
        {
            // add makes the new record current, so getMbo on the next lines sets the fields of
            // that same record.
            labor.add().setValue("laborcode", code);
            labor.getMbo().setValue("orgid", "MAINORG");
            labor.getMbo().setValue("status", "ACTIVE");
        }
        labor.save();
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "labor");
        browser.event("setvalue", "results_showlist_laborcode_-2-textbox", "LSTAT");
        browser.event("filterrows", "results_showlist", "");
        // Toggles record selection for the filtered list before LSTAT1's row is selected alone
        // below.
        browser.event("toggleselectrecords", "results_showlist_tablebody", "");
        String row = browser.find("results_showlist\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">LSTAT1<");
        browser.event("toggleselectrow", "results_showlist[R:" + row + "]", row);
        browser.event("click", "toolbar_status-pb", "");
        browser.event("setvalue", "status_status-textbox", "INACTIVE");
        browser.event("click", "status_ok-pb", "");
        // LSTAT1 was selected and becomes INACTIVE; LSTAT2 passed the filter but was not selected
        // and stays ACTIVE.
        assertEquals("INACTIVE", mboSet("LABOR", "laborcode = 'LSTAT1'").getMbo(0).getString("status"));
        assertEquals("ACTIVE", mboSet("LABOR", "laborcode = 'LSTAT2'").getMbo(0).getString("status"));
    }
}
