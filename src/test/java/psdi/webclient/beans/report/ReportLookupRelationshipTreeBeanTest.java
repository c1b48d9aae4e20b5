/*
 * Signs in, opens the report application, and walks rows chosen by their link text: a report, then
 * one of its lookups, then a node of the Select Attribute tree. After saving, it checks that the
 * stored REPORTLOOKUP record took the node's attribute. row builds each regular expression from a
 * table id and the text of a row's link, then returns the captured row index.
 */
package psdi.webclient.beans.report;

import static org.junit.Assert.assertEquals;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.webclient.system.controller.WebClientBrowser;

/**
 * Select Attribute of a report's parameter: a node of the relationship tree of the application's
 * object, chosen, becomes the parameter's attribute.
 */
public class ReportLookupRelationshipTreeBeanTest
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

    private String row(String table, String text) throws Exception
    {
        // The text is put into the pattern as it is, so a regular-expression character in it would
        // change the match. The square brackets of the row id are escaped, and the group captures
        // the row number.
        return browser.find(table + "\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">" + text + "<");
    }

    @Test
    public void chosenNodeBecomesTheParametersAttribute() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "report");
        // Each row is found by its link text, so selectrecord gets the row id and the index that
        // belong together.
        String row = row("results_showlist", "4");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
        row = row("lookups", "where");
        browser.event("selectrecord", "lookups[R:" + row + "]", row);
        browser.event("click", "lookups_selectattr-pb", "");
        // The tree shows attribute nodes with a leading colon; the match needs the colon but the
        // stored attribute has none.
        row = row("reportlookuptree_table", ":ASSETNUM");
        browser.event("selectrecord", "reportlookuptree_table[R:" + row + "]", row);
        browser.event("click", "toolbar_save-pb", "");
        assertEquals("ASSETNUM", mboSet("REPORTLOOKUP", "reportlookupid = 13951").getMbo(0).getString("attributename"));
    }
}
