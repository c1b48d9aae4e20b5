package psdi.plusc.webclient.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The plusc beans: revising a job plan (ReviseJobPlanBean), the spot checks of an asset
 * (PlusCViewSpotCheckBean), its data sheet links (PlusCDSLinksBean) and the extension of a PM's
 * due date (PlusCPMExtDateDataBean).
 */
public class PlusCBeansTest
{
    /**
     * JUnit makes a new instance for each test, so each test has its own browser and signs in
     * afresh.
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
     * Signs in, switches to the application and selects the result row whose link text is the key.
     * Returns the page after the selection.
     */
    private String open(String app, String key) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", app);
        // The row index is captured from the results_showlist id. The key goes into the pattern
        // raw, so it must hold no regex metacharacters.
        String row = browser.find("results_showlist\\[R:(\\d+)\\][^<]*<input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">" + key + "<");
        return browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
    }

    @Test
    public void revisionOfAnActivePlanIsMadeAndShown() throws Exception
    {
        open("jobplan", "JPREV1");
        browser.event("click", "toolbar_revise-pb", "");
        browser.event("click", "pluscrevjp_ok-pb", "");
        // The revision is a new JOBPLAN row with revision number 1 in DRAFT, keeping the
        // description of the active plan.
        MboSetRemote revision = mboSet("JOBPLAN", "jpnum = 'JPREV1' and pluscrevnum = 1");
        assertEquals("DRAFT", revision.getMbo(0).getString("status"));
        assertEquals("Overhaul a pump", revision.getMbo(0).getString("description"));
        assertEquals("1", browser.field("main_pluscrevnum-textbox"));
    }

    @Test
    public void draftPlanIsNotRevised() throws Exception
    {
        open("jobplan", "JPREV2");
        browser.event("click", "toolbar_revise-pb", "");
        String page = browser.event("click", "pluscrevjp_ok-pb", "");
        // The plan is refused with this message, and no revision row is added, so one row stays.
        assertTrue(page, page.contains("Job plan JPREV2 is DRAFT: only an active job plan can be revised."));
        assertEquals(1, mboSet("JOBPLAN", "jpnum = 'JPREV2'").count());
    }

    @Test
    public void spotChecksOfTheAssetAreListed() throws Exception
    {
        open("asset", "PUMP100");
        browser.event("click", "toolbar_spotchecks-pb", "");
        String page = browser.event("click", "pluscvsc_refresh-pb", "");
        assertTrue(page, page.contains(">SC97201<") && page.contains(">SC97202<"));
        // The W97203 row must stay out of the list.
        assertFalse(page.contains(">W97203<"));
    }

    @Test
    public void dataSheetIsLinkedToTheAsset() throws Exception
    {
        open("asset", "PUMP100");
        browser.event("click", "toolbar_dslinks-pb", "");
        browser.event("click", "pluscdslinks_new-pb", "");
        // An unknown data sheet is refused as soon as the value is set, before OK.
        String page = browser.event("setvalue", "pluscdslinks_dsplannum_edit-textbox", "DS-NONE");
        assertTrue(page, page.contains("Data sheet DS-NONE does not exist."));
        browser.event("setvalue", "pluscdslinks_dsplannum_edit-textbox", "DS-FLOW");
        browser.event("click", "pluscdslinks_ok-pb", "");
        // The link exists only after the asset is saved, and the refused value leaves no link.
        browser.event("click", "toolbar_save-pb", "");
        assertEquals(1, mboSet("PLUSCDSASSETLINK", "dsplannum = 'DS-FLOW' and assetnum = 'PUMP100' and siteid = 'MAINSITE'").count());
        assertEquals(0, mboSet("PLUSCDSASSETLINK", "dsplannum = 'DS-NONE'").count());
    }

    @Test
    public void extensionDateIsGivenToThePM() throws Exception
    {
        open("pm", "PMEXT1");
        browser.event("click", "toolbar_extdate-pb", "");
        browser.event("setvalue", "pluscoxtdt_extdate-textbox", "2026-04-01");
        browser.event("setvalue", "pluscoxtdt_comments-textbox", "Parts late");
        browser.event("click", "pluscoxtdt_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        // Compares only the date part of the stored timestamp.
        assertEquals("2026-04-01", mboSet("PM", "pmnum = 'PMEXT1'").getMbo(0).getString("extdate").substring(0, 10));
        assertEquals(1, mboSet("PLUSCPMEXTDATE", "pmnum = 'PMEXT1' and comments = 'Parts late'").count());
    }

    @Test
    public void extensionBeforeTheDueDateIsRefused() throws Exception
    {
        open("pm", "PMEXT1");
        browser.event("click", "toolbar_extdate-pb", "");
        String page = browser.event("setvalue", "pluscoxtdt_extdate-textbox", "2026-02-01");
        // A date before the due date is refused as soon as it is set.
        assertTrue(page, page.contains("The extension date of PM PMEXT1 must be after its due date 2026-03-01."));
        // Closes the message, cancels the dialog and saves, so the refused extension is never
        // stored.
        browser.event("click", "msgbox_ok-pb", "");
        browser.event("click", "pluscoxtdt_cancel-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        // Counts only rows dated before the due date, so this holds whether or not the other test
        // has already stored an extension for PMEXT1.
        assertEquals(0, mboSet("PLUSCPMEXTDATE", "pmnum = 'PMEXT1' and extdate < TIMESTAMP '2026-03-01 00:00:00'").count());
    }
}
