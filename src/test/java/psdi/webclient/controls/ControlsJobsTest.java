/*
 * Checks the generic controls of the asset application by sending events through a
 * WebClientBrowser and matching the returned HTML with regular expressions. The controls covered
 * are list paging and sorting, the filter row, row selection, tabs, tree nodes, and a dialog
 * opened from a toolbar button or a menu. They also include a hyperlink, the rich text editor, and
 * the combo box, radio group, checkbox and linked textbox of the main tab. Most tests send list or
 * tab events right after signIn without loading an application, so signing in is expected to land
 * on the asset list. Control ids read from the page with find feed the later events.
 */
package psdi.webclient.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The controls of the asset application as a user reaches them through the browser: the list
 * table, the tabs, the asset tree, the details dialog, the toolbar and the value controls of the
 * main tab.
 */
public class ControlsJobsTest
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

    private static MboSetRemote assets(String where) throws Exception
    {
        // Builds an ASSET set as the system user, outside the browser session, and narrows it with
        // the given where clause; tests use it to add or remove data and to compute the counts the
        // page must show.
        MboSetRemote set = MXServer.getMXServer().getMboSet("ASSET", MXServer.getMXServer().getSystemUserInfo());
        set.setWhere(where);
        return set;
    }

    private String rowCount()
    {
        // Captures the text of the rowcount span, such as 1 - 20 / 25.
        return browser.find("<span class=\"rowcount\">([^<]*)<");
    }

    /** The first asset number shown in the list. */
    private String firstRow()
    {
        // The first link whose text is capital letters followed by digits is taken, which asset
        // numbers such as PUMP100 match.
        return browser.find("class=\"link\">([A-Z]+[0-9]+)</button>");
    }

    @Test
    public void listPagesForwardAndBackAndStopsAtItsEnds() throws Exception
    {
        MboSetRemote set = assets("1 = 0");
        // Twenty assets, PAGE10 to PAGE29, make the list longer than one page of twenty rows.
        for (int i = 10; i < 30; i++)
        {
            MboRemote asset = set.add();
            asset.setValue("assetnum", "PAGE" + i);
            asset.setValue("siteid", "MAINSITE");
        }
        set.save();
        try
        {
            browser.signIn("maxadmin", "maxadmin");
            int count = assets("1 = 1").count();
            assertEquals("1 - 20 / " + count, rowCount());
            browser.event("previouspage", "results_showlist", "");
            assertEquals("1 - 20 / " + count, rowCount());
            browser.event("nextpage", "results_showlist", "");
            // With 25 assets in all, the second page reads 21 - 25 / 25.
            assertEquals("21 - " + count + " / " + count, rowCount());
            browser.event("nextpage", "results_showlist", "");
            // Previous on the first page and next on the last page must each leave the range
            // unchanged, so the pager stops at both ends.
            assertEquals("21 - " + count + " / " + count, rowCount());
            browser.event("previouspage", "results_showlist", "");
            assertEquals("1 - 20 / " + count, rowCount());
        }
        finally
        {
            set = assets("assetnum like 'PAGE%'");
            // getMbo returns null past the last row, which ends the loop; each row is marked for
            // deletion, and one save removes them all.
            for (int i = 0; set.getMbo(i) != null; i++)
                set.getMbo(i).delete();
            set.save();
        }
    }

    @Test
    public void titleSortsTheListOneWayThenTheOther() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        MboSetRemote sorted = assets("1 = 1");
        // The reference order is assetnum ascending, read from the database, not from the page.
        sorted.setOrderBy("assetnum");
        browser.event("sort", "results_showlist_tablebody_title", "0");
        assertEquals(sorted.getMbo(0).getString("assetnum"), firstRow());
        browser.event("sort", "results_showlist_tablebody_title", "0");
        // The same sort event a second time must put the last asset on top, so the title toggles
        // between ascending and descending.
        assertEquals(sorted.getMbo(sorted.count() - 1).getString("assetnum"), firstRow());
    }

    @Test
    public void filterRowClosesAndOpens() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        // The filter row starts out shown, so the first filterrows hides it and the second shows
        // it again.
        assertTrue(browser.event("filterrows", "results_showlist", "").indexOf("class=\"filterrow\"") < 0);
        assertTrue(browser.event("filterrows", "results_showlist", "").contains("class=\"filterrow\""));
    }

    @Test
    public void selectedRowsAreMarked() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        // Before any row is picked the page must show no checked row.
        assertFalse(browser.event("toggleselectrecords", "results_showlist_tablebody", "").contains("class=\"selectrow\" checked"));
        browser.event("toggleselectrow", "results_showlist[R:1]", "1");
        // The first checked selectrow checkbox found must belong to target results_showlist[R:1].
        assertEquals("results_showlist[R:1]", browser.find("value=\"([^\"]*)\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><input type=\"checkbox\" class=\"selectrow\" checked"));
    }

    @Test
    public void tabsSwitch() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        assertTrue(browser.event("changetab", "asset", "main").contains("<div class=\"tab\" id=\"main\">"));
        String page = browser.event("changetab", "asset", "results");
        // Switching to results must replace the main tab's div, not add a second one.
        assertTrue(page.contains("<div class=\"tab\" id=\"results\">") && !page.contains("id=\"main\""));
    }

    @Test
    public void treeExpandsAndSelectsTheNodesRecord() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        String page = browser.event("changetab", "asset", "hierarchy");
        // Before expansion PUMP100 is shown and its child PUMP200 is not.
        assertTrue(page.contains(">PUMP100</button>") && !page.contains(">PUMP200</button>"));
        String node = browser.find("value=\"(assettree_root_\\d+)\"><input type=\"hidden\" name=\"value\" value=\"\"><button type=\"submit\" class=\"toggle\">");
        browser.event("togglechildren", node, "");
        // The child's id is the root node's id plus a suffix, so PUMP200 is only matched under the
        // expanded node.
        String child = browser.find("value=\"(" + node + "_\\d+)\"><input type=\"hidden\" name=\"value\" value=\"\"><button type=\"submit\" class=\"link\">PUMP200<");
        browser.event("selectrecord", child, "");
        browser.event("changetab", "asset", "main");
        // Selecting the node makes PUMP200 the current record shown on the main tab.
        assertEquals("PUMP200", browser.field("main_assetnum-textbox"));
    }

    @Test
    public void toolbarButtonOpensTheDialogAndItsButtonsCloseIt() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changetab", "asset", "main");
        assertTrue(browser.event("click", "apptoolbar_details-tbb", "").contains("<div class=\"dialog\" id=\"assetdetails\">"));
        // The dialog is opened twice so that each way out, its cancel button and the dialogclose
        // event, is checked on its own.
        assertFalse(browser.event("click", "assetdetails_cancel-pb", "").contains("class=\"dialog\""));
        browser.event("click", "apptoolbar_details-tbb", "");
        assertFalse(browser.event("dialogclose", "assetdetails", "").contains("class=\"dialog\""));
    }

    @Test
    public void dynamicToolbarOpensItsMenuWhoseItemRunsItsEvent() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("click", "moretoolbar_more-tbb", "");
        // The menu item is located by its event value moretoolbar_details, and its target must be
        // the main record's menu id.
        assertEquals("asset_mainrec_menus", browser.find("name=\"targetid\" value=\"([^\"]*)\"><input type=\"hidden\" name=\"value\" value=\"moretoolbar_details\"><button type=\"submit\" class=\"menuitem\">Asset Details<"));
        String page = browser.event("click", "asset_mainrec_menus", "moretoolbar_details");
        // Sending that target with that value opens the details dialog and closes the menu.
        assertTrue(page.contains("<div class=\"dialog\" id=\"assetdetails\">") && !page.contains("class=\"menu\""));
    }

    @Test
    public void hyperlinkSendsItsEvent() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changetab", "asset", "main");
        assertTrue(browser.event("click", "main_hierarchylink-label", "").contains("<div class=\"tab\" id=\"hierarchy\">"));
    }

    @Test
    public void richTextEditorTakesTypedAndSpellCheckedText() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changetab", "asset", "main");
        browser.event("setvalue", "main_longdesc-richtexteditor", "<b>Checked</b> yearly");
        // Typed markup comes back escaped inside the textarea, so <b> shows as &lt;b&gt;.
        assertEquals("&lt;b&gt;Checked&lt;/b&gt; yearly", browser.find("<textarea name=\"value\"[^>]*>([^<]*)</textarea>"));
        // spellcheckreturn replaces the whole text with the checked version.
        browser.event("spellcheckreturn", "main_longdesc", "Checked every year");
        assertEquals("Checked every year", browser.find("<textarea name=\"value\"[^>]*>([^<]*)</textarea>"));
    }

    @Test
    public void valueControlsSetTheirValues() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changetab", "asset", "main");
        browser.event("setvalue", "main_loccombo-combobox", "ROOF1");
        // The combo box writes the location field, and its chosen option is marked selected.
        assertEquals("ROOF1", browser.field("main_location-textbox"));
        assertEquals("ROOF1", browser.find("<option value=\"([^\"]*)\" selected>"));
        // The radio button's id is read from the page by its value BLDG1, and clicking it writes
        // the same location field.
        browser.event("click", browser.find("value=\"(main_locradio_button_\\d+-rb)\"><input type=\"hidden\" name=\"value\" value=\"BLDG1\">"), "");
        assertEquals("BLDG1", browser.field("main_location-textbox"));
        assertTrue(browser.find("(<input type=\"radio\" name=\"main_locradio\" checked[^>]*> Main building)") != null);
        // No checkbox is checked until the toggle; after it, one is.
        assertNull(browser.find("(<input type=\"checkbox\" checked)"));
        browser.event("toggle", "main_iscalibration-checkbox", "");
        assertTrue(browser.find("(<input type=\"checkbox\" checked)") != null);
        browser.event("setvalue", "main_assetdesc-tb2", "Main pump");
        // The secondary textbox main_assetdesc-tb2 writes the description shown in
        // main_description.
        assertEquals("Main pump", browser.field("main_description-textbox"));
    }
}
