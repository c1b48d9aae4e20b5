package psdi.webclient.controls;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The start center of the seed user (SCCONFIG 801) through the browser: a KPI graph (LAYOUT
 * 811), a report list (812), a KPI list (813) and a result set of the saved query of pumps (814),
 * each showing its data from the database; then the rules they rest on.
 */
public class StartCenterTest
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
     * An empty target with "startcntr" loads the start center.
     */
    private String openStartCenter() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        return browser.event("loadapp", "", "startcntr");
    }

    /** The drawn portlet of the layout: its block up to the end of its pane. */
    private static String portlet(String page, long layoutId)
    {
        // "(?s)" lets the block span lines. The lazy match ends at the first line that begins with
        // "</div>", so inner closing tags must not start a line. Returns null when the layout is
        // not drawn.
        Matcher m = Pattern.compile("(?s)<div class=\"[a-z]+\" id=\"startcenter_portlet" + layoutId + "\">(.*?)\n</div>").matcher(page);
        return m.find() ? m.group(1) : null;
    }

    @Test
    public void kpiGraphShowsItsKPIAgainstItsTarget() throws Exception
    {
        // The expected texts come from the KPI row, so the test follows whatever the database
        // holds.
        MboRemote kpi = mboSet("KPIMAIN", "kpiname = 'ASSETCOUNT'").getMbo(0);
        String graph = portlet(openStartCenter(), 811);
        assertTrue(graph, graph.contains("<span class=\"kpiname\">" + kpi.getString("description") + "</span> <span class=\"kpivalue\">"
            + kpi.getString("kpivalue") + "</span> / <span class=\"kpitarget\">" + kpi.getString("target") + "</span>"));
        // The graph shows only its own KPI, not PUMPCOUNT.
        assertFalse(graph.contains("Pumps registered"));
    }

    @Test
    public void kpiListUpdateRunsItsKPIsOnTheDatabase() throws Exception
    {
        openStartCenter();
        // The update runs each KPI on the database and stores its value before the list is drawn.
        String list = portlet(browser.event("updatekpis", "startcenter_portlet813", ""), 813);
        int assets = mboSet("ASSET", "1 = 1").count();
        int pumps = mboSet("ASSET", "assetnum like 'PUMP%'").count();
        assertEquals(assets, mboSet("KPIMAIN", "kpiname = 'ASSETCOUNT'").getMbo(0).getInt("kpivalue"));
        assertTrue(list, list.contains("ASSETCOUNT</td><td>" + mboSet("KPIMAIN", "kpiname = 'ASSETCOUNT'").getMbo(0).getString("description")
            + "</td><td class=\"kpivalue\">" + assets + "<"));
        assertTrue(list, list.contains("PUMPCOUNT</td><td>Pumps registered</td><td class=\"kpivalue\">" + pumps + "<"));
    }

    @Test
    public void reportListShowsAPageOfItsReportsAndScrollsToTheNext() throws Exception
    {
        String reports = portlet(openStartCenter(), 812);
        assertTrue(reports.contains(">Asset list<") && reports.contains(">Asset cost<") && !reports.contains(">Asset downtime<"));
        // A page shows two reports. Three reports give "1 - 2 / 3", and the next page gives "3 - 3
        // / 3".
        assertTrue(reports, reports.contains("<span class=\"rowcount\">1 - 2 / 3</span>"));
        reports = portlet(browser.event("scroll", "startcenter_portlet812", "next"), 812);
        assertTrue(reports, reports.contains(">Asset downtime<") && !reports.contains(">Asset list<"));
        assertTrue(reports, reports.contains("<span class=\"rowcount\">3 - 3 / 3</span>"));
    }

    /** Its colour condition (DESCRIPTION = 'Feed water pump') colours the values meeting it only. */
    @Test
    public void resultSetListsTheRecordsOfItsSavedQuerySortedByTheColumnChosen() throws Exception
    {
        String list = portlet(openStartCenter(), 814);
        // An index above 0 shows that the row is present, and comparing the two indexes checks
        // their order.
        assertTrue(list, list.indexOf(">PUMP100<") > 0 && list.indexOf(">PUMP100<") < list.indexOf(">PUMP200<"));
        assertFalse(list.contains(">FAN300<"));
        // An uncoloured cell keeps the space where the style would be.
        assertTrue(list, list.contains("<td style=\"color:red\">Feed water pump</td>") && list.contains("<td >Centrifugal pump</td>"));
        // The first click sorts ascending and the second sorts descending, so PUMP200 must come
        // before PUMP100.
        browser.event("sort", "startcenter_portlet814", "ASSETNUM");
        list = portlet(browser.event("sort", "startcenter_portlet814", "ASSETNUM"), 814);
        assertTrue(list, list.indexOf(">PUMP200<") > 0 && list.indexOf(">PUMP200<") < list.indexOf(">PUMP100<"));
    }

    /** A number's colour condition (INVCOST > 100) is compared as a number. */
    @Test
    public void resultSetColoursTheNumbersMeetingItsCondition() throws Exception
    {
        MboSetRemote pumps = mboSet("ASSET", "assetnum = 'PUMP200'");
        pumps.getMbo(0).setValue("invcost", 250);
        pumps.save();
        String list = portlet(openStartCenter(), 815);
        // Equal first and last positions mean exactly one cell is red.
        assertTrue(list, list.contains("<td style=\"color:red\">250</td>") && list.indexOf("color:red") == list.lastIndexOf("color:red"));
    }

    @Test
    public void resultSetGraphCountsTheRecordsOfEachValue() throws Exception
    {
        openStartCenter();
        String graph = portlet(browser.event("changeview", "startcenter_portlet814", "GRAPH"), 814);
        // The graph groups the rows by site and labels each bar with its count, for example
        // "MAINSITE (2)".
        int pumps = mboSet("ASSET", "assetnum like 'PUMP%' and siteid = 'MAINSITE'").count();
        assertTrue(graph, graph.contains(">MAINSITE (" + pumps + ")</button>"));
    }

    /** Closing a portlet is kept in its LAYOUT row, so it is closed on the next sign-in too. */
    @Test
    public void closedPortletStaysClosedInTheNextSession() throws Exception
    {
        openStartCenter();
        // Closing writes maximized = false to the LAYOUT row. The finally block opens the portlet
        // again so other tests find it open.
        browser.event("toggleportlet", "startcenter_portlet811", "");
        try
        {
            assertFalse(mboSet("LAYOUT", "layoutid = 811").getMbo(0).getBoolean("maximized"));
            // A second browser is a separate session, so it can only learn the closed state from
            // the LAYOUT row.
            WebClientBrowser next = new WebClientBrowser();
            next.signIn("maxadmin", "maxadmin");
            String page = next.event("loadapp", "", "startcntr");
            // The heading is still drawn, but the portlet's body is not.
            assertTrue(page.contains("<h3>KPI Graphs</h3>"));
            assertNull(portlet(page, 811));
        }
        finally
        {
            browser.event("toggleportlet", "startcenter_portlet811", "");
        }
        assertTrue(mboSet("LAYOUT", "layoutid = 811").getMbo(0).getBoolean("maximized"));
    }

    /** A portlet of an application the user may not open is left off the start center. */
    @Test
    public void portletOfAnApplicationTheUserMayNotOpenIsLeftOut() throws Exception
    {
        // Selects by the new id, so the set starts empty and deleteAll later removes only the
        // added row.
        MboSetRemote portlets = mboSet("PORTLET", "portletid = 'WOKPIS'");
        MboRemote portlet = portlets.add();
        portlet.setValue("portletid", "WOKPIS");
        portlet.setValue("controlname", "kpilistportlet");
        // A portlet tied to an app that maxadmin may not open.
        portlet.setValue("app", "NOAPP");
        portlets.save();
        MboSetRemote layouts = mboSet("LAYOUT", "portletid = 'WOKPIS'");
        MboRemote layout = layouts.add();
        layout.setValue("scconfigid", 801L);
        layout.setValue("portletid", "WOKPIS");
        layout.setValue("columnnum", 1);
        layout.setValue("rownumber", 2);
        layout.setValue("description", "Work order KPIs");
        layouts.save();
        try
        {
            String page = openStartCenter();
            // The other portlets are still drawn.
            assertNotNull(portlet(page, 813));
            assertFalse(page.contains("Work order KPIs"));
        }
        finally
        {
            // The layout row is removed before the portlet it refers to.
            layouts.deleteAll();
            layouts.save();
            portlets.deleteAll();
            portlets.save();
        }
    }
}
