package psdi.webclient.controls;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The rules a table's pages rest on: a last page that is full is the end of the list, and a query
 * that leaves fewer rows than the page shown starts again at the first page.
 */
public class TableRulesTest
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
        MboSetRemote set = MXServer.getMXServer().getMboSet("ASSET", MXServer.getMXServer().getSystemUserInfo());
        set.setWhere(where);
        return set;
    }

    /** Adds assets until the list holds the given number of rows. */
    private static void fillListTo(int rows) throws Exception
    {
        MboSetRemote set = assets("1 = 0");
        // Starts from the current count, so only the missing rows are added. With 36 rows,
        // fillListTo(40) adds EDGE36 to EDGE39. Nothing is added when the list is already large
        // enough.
        for (int i = assets("1 = 1").count(); i < rows; i++)
        {
            MboRemote asset = set.add();
            asset.setValue("assetnum", "EDGE" + i);
            asset.setValue("siteid", "MAINSITE");
        }
        set.save();
    }

    /**
     * Runs after every test, including a failed one, so the EDGE rows never carry over.
     */
    @After
    public void removeAddedAssets() throws Exception
    {
        MboSetRemote set = assets("assetnum like 'EDGE%'");
        for (int i = 0; set.getMbo(i) != null; i++)
            set.getMbo(i).delete();
        set.save();
    }

    private String rowCount()
    {
        return browser.find("<span class=\"rowcount\">([^<]*)<");
    }

    @Test
    public void fullLastPageIsTheEndOfTheList() throws Exception
    {
        // 40 rows are exactly two full pages of 20, so the second page is the end and another
        // "next" stays there.
        fillListTo(40);
        browser.signIn("maxadmin", "maxadmin");
        browser.event("nextpage", "results_showlist", "");
        assertEquals("21 - 40 / 40", rowCount());
        browser.event("nextpage", "results_showlist", "");
        assertEquals("21 - 40 / 40", rowCount());
    }

    @Test
    public void queryLeavingFewerRowsThanThePageShownStartsAtTheFirstPage() throws Exception
    {
        fillListTo(25);
        browser.signIn("maxadmin", "maxadmin");
        browser.event("nextpage", "results_showlist", "");
        // Filtering while on page two must return to page one. The expected text holds only while
        // 20 or fewer assets match.
        browser.event("setvalue", "results_showlist_assetnum_-2-textbox", "PUMP");
        int count = assets("assetnum like '%PUMP%'").count();
        assertEquals("1 - " + count + " / " + count, rowCount());
    }
}
