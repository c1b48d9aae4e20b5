/*
 * Tests the dialogs of the system beans from the asset application: bookmarking, saved and default
 * queries, field lookup and multi-row selection. Each test signs in through WebClientBrowser and
 * sends page events, then checks either the fields shown on the page or the BOOKMARK and QUERY
 * rows counted through mboSet. One test inserts its query rows over JDBC and deletes them in a
 * finally block so later tests see the usual list.
 */
package psdi.webclient.system.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import java.sql.Connection;
import java.sql.DriverManager;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The dialogs of the system beans, opened from the asset application's toolbar and fields:
 * bookmarks, saved queries, the lookup of a field and the selection of several rows.
 */
public class SystemDialogsTest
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
     * Finds the list row whose link text is the asset number and selects it, sending the row
     * number as both the target index and the value.
     */
    private void openAsset(String assetnum) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">" + assetnum + "<");
        browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
    }

    /**
     * Counts the administrator's ASSET bookmarks for one asset. The bookmark's keyvalue is
     * compared with the asset id turned to text by to_char.
     */
    private static int bookmarks(String assetnum) throws Exception
    {
        return mboSet("BOOKMARK", "app = 'ASSET' and userid = 'MAXADMIN' and keyvalue = (select "
            + "to_char(assetid) from asset where assetnum = '" + assetnum + "')").count();
    }

    @Test
    public void bookmarkedRecordIsOpenedFromTheBookmarks() throws Exception
    {
        openAsset("PUMP200");
        // One click adds the bookmark and shows a message, which is closed before the bookmarks
        // dialog opens.
        browser.event("click", "toolbar_bookmark-pb", "");
        assertEquals(1, bookmarks("PUMP200"));
        browser.event("click", "msgbox_close-pb", "");
        browser.event("click", "toolbar_bookmarks-pb", "");
        // (?s) lets .{0,400} run across line breaks, so this picks the bookmark row followed by
        // Feed within 400 characters.
        String row = browser.find("(?s)bookmarks_table\\[R:(\\d+)\\].{0,400}Feed");
        browser.event("selectrecord", "bookmarks_table[R:" + row + "]", row);
        assertEquals("PUMP200", browser.field("main_assetnum-textbox"));
    }

    @Test
    public void savedQueryRunsAgain() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("setvalue", "results_showlist_assetnum_-2-textbox", "FAN");
        browser.event("click", "toolbar_savequery-pb", "");
        browser.event("setvalue", "savequery_clausename-textbox", "Fans");
        browser.event("click", "savequery_ok-pb", "");
        assertEquals(1, mboSet("QUERY", "app = 'ASSET' and clausename = 'Fans'").count());
        // The filter is cleared so that only the saved clause decides the rows shown next.
        browser.event("setvalue", "results_showlist_assetnum_-2-textbox", "");
        String page = browser.event("usequery", "asset", "Fans");
        // A row count of 1 - 1 / 1 means the saved query returned exactly one asset.
        assertEquals("1 - 1 / 1", browser.find("<span class=\"rowcount\">([^<]*)<"));
        assertTrue(page.contains(">FAN300</button>"));
    }

    @Test
    public void recordOpenedInTheApplicationStaysUnderTheUsersDefaultQuery() throws Exception
    {
        try (Connection con = DriverManager.getConnection("jdbc:h2:mem:maximo", "maximo", "maximo"))
        {
            // The doubled quotes put the literal PUMP% inside the stored clause.
            con.createStatement().executeUpdate("insert into query (queryid, app, clausename, owner, clause) values (97901, 'ASSET', 'Pumps first', 'MAXADMIN', 'assetnum like ''PUMP%''')");
            con.createStatement().executeUpdate("insert into defaultquery (app, userid, clausename) values ('ASSET', 'MAXADMIN', 'Pumps first')");
            try
            {
                browser.signIn("maxadmin", "maxadmin");
                long uid = mboSet("ASSET", "assetnum = 'PUMP200'").getMbo(0).getUniqueIDValue();
                // Loads the application with the record's unique id while the default query is in
                // force, and the record must open anyway.
                browser.post("/ui/maximo.jsp", "uisessionid", browser.find("name=\"uisessionid\" value=\"([^\"]*)\""),
                    "event", "loadapp", "targetid", "", "value", "asset", "uniqueid", Long.toString(uid));
                // Switching to the main tab shows the record's fields so they can be read.
                browser.event("changetab", "asset", "main");
                assertEquals("PUMP200", browser.field("main_assetnum-textbox"));
            }
            finally
            {
                // Runs even when an assertion fails, so the default query cannot leak into other
                // tests.
                con.createStatement().executeUpdate("delete from defaultquery where app = 'ASSET' and userid = 'MAXADMIN'");
                con.createStatement().executeUpdate("delete from query where queryid = 97901");
            }
        }
    }

    @Test
    public void lookedUpValueFillsTheField() throws Exception
    {
        openAsset("PUMP100");
        browser.event("selectvalue", "main_location-textbox", "");
        // Matches the lookup table row whose link text is BOILERROOM and captures its row number.
        String row = browser.find("locations\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">BOILERROOM<");
        browser.event("selectrecord", "locations[R:" + row + "]", row);
        assertEquals("BOILERROOM", browser.field("main_location-textbox"));
    }

    @Test
    public void severalSelectedRowsAreBookmarkedAtOnce() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("click", "toolbar_selectassets-pb", "");
        for (String assetnum : new String[] {"PUMP100", "FAN300"})
        {
            browser.toggleRow("selectassets_table", assetnum);
        }
        browser.event("click", "selectassets_ok-pb", "");
        // Each selected asset gets exactly one bookmark from a single OK.
        assertEquals(1, bookmarks("PUMP100"));
        assertEquals(1, bookmarks("FAN300"));
    }
}
