package com.ibm.tivoli.maximo.skd.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import com.ibm.tivoli.maximo.skd.applet.filter.SortGanttModel;
import com.ibm.tivoli.maximo.skd.applet.model.config.SKDViewerConfigQThread;
import com.ibm.tivoli.maximo.skd.applet.util.SKDUtility;
import com.ibm.tivoli.maximo.skd.model.ISKDUIInfo;
import com.ibm.tivoli.maximo.skd.model.SKDMessage;

import ilog.views.IlvRect;
import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvGanttChart;
import ilog.views.gantt.IlvScheduleChart;
import ilog.views.gantt.IlvTimeInterval;
import ilog.views.gantt.IlvTimeScrollController;
import ilog.views.gantt.graphic.IlvActivityGraphic;
import ilog.views.gantt.graphic.IlvGanttSheet;
import ilog.views.gantt.property.IlvFormattedTimeProperty;
import ilog.views.gantt.swing.IlvStringColumn;

import java.applet.AppletStub;
import java.awt.event.MouseEvent;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.CookieHandler;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The scheduler's viewer as its example joins it, fed from the started server: the Gantt view
 * page's parameters, the project read from the servlet into the viewer's model and chart, and an
 * edited date sent back through the servlet. Headless: the chart is made but not shown.
 */
public class SKDViewerJobsTest
{
    /**
     * JUnit makes a new instance for each test, so each test has its own browser and signs in
     * anew.
     */
    private final WebClientBrowser browser = new WebClientBrowser();
    private String servlet;
    private Map<String, String> parameters;

    @BeforeClass
    public static void startServer() throws Exception
    {
        // One server for all tests of the class.
        WebClientBrowser.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        WebClientBrowser.stopServer();
    }

    /** The viewer's requests carried this browser's session, and SKDUtility its applet; other tests' do not. */
    @After
    public void forgetSession()
    {
        // The default cookie handler is JVM-wide and SKDUtility keeps one applet for all callers,
        // so both are cleared after each test.
        CookieHandler.setDefault(null);
        SKDUtility.getSKDUtility().setApplet(null);
    }

    /** A new project on the where clause (and resource queries), on its Gantt view; the viewer's model as the applet reads it. */
    private AppletGanttModel openViewer(String name, String where, String... resourceWheres) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "scheduler");
        browser.event("click", "toolbar_insert-pb", "");
        browser.event("setvalue", "main_name-textbox", name);
        browser.event("setvalue", "main_orgid-textbox", "MAINORG");
        browser.event("click", "actquery_new-pb", "");
        browser.event("setvalue", "actquery_whereclause_tb-textbox", where);
        for (String resourceWhere : resourceWheres)
        {
            // Each resource query gets its own new row.
            browser.event("click", "resquery_new-pb", "");
            browser.event("setvalue", "resquery_whereclause_tb-textbox", resourceWhere);
        }
        browser.event("click", "toolbar_save-pb", "");
        parameters = SKDViewerExample.parameters(browser.event("changetab", "scheduler", "viewer"));
        // From here on, the model's and uiInfo's URL connections carry the browser's session
        // cookie.
        CookieHandler.setDefault(browser.cookies());
        // The servlet parameter is taken relative to the page's URL.
        servlet = new java.net.URL(new java.net.URL(WebClientBrowser.url("/ui/maximo.jsp")), parameters.get("servlet")).toString();
        return AppletGanttModel.load(servlet, parameters.get("project"), parameters.get("uisessionid"));
    }

    private ISKDUIInfo uiInfo() throws Exception
    {
        // The servlet answers with one serialized ISKDUIInfo; the stream is closed either way.
        try (ObjectInputStream in = new ObjectInputStream(new java.net.URL(servlet + "/uiinfo?uisessionid=" + parameters.get("uisessionid")).openStream()))
        {
            return (ISKDUIInfo) in.readObject();
        }
    }

    /**
     * The viewer of the model, with the applet on the page's parameters that the viewer's classes
     * reach through SKDUtility; the applet made without its constructor, which refuses where there
     * is no screen, and given what its start and the Gantt view's attachment give them.
     */
    private Viewer viewer(AppletGanttModel model) throws Exception
    {
        // Only Object's constructor runs, so every field of the applet starts at its default;
        // those the viewer's classes read are set below.
        SKDViewerApplet applet = (SKDViewerApplet) sun.reflect.ReflectionFactory.getReflectionFactory()
            .newConstructorForSerialization(SKDViewerApplet.class, Object.class.getDeclaredConstructor()).newInstance();
        // Every method of this stub answers with the parameter named by its first argument, so
        // only getParameter may be called on it; a method without arguments would fail.
        applet.setStub((AppletStub) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { AppletStub.class }, (proxy, method, args) -> parameters.get(args[0])));
        Viewer viewer = new Viewer(applet);
        viewer.setAppletModel(model);
        // Private fields set by name: renaming one of them makes getDeclaredField throw here.
        for (Object[] value : new Object[][] { { "viewer", viewer }, { "appletGanttModel", model }, { "skdUIInfo", uiInfo() }, { "projectId", parameters.get("project") }, { "servletURLBase", servlet } })
        {
            Field field = SKDViewerApplet.class.getDeclaredField((String) value[0]);
            field.setAccessible(true);
            field.set(applet, value[1]);
        }
        applet.sortCombo = new javax.swing.JComboBox<String>(new String[] { "nosort" });
        applet.sorts = new SortGanttModel.ActivityComparator[128];
        // Cleared again in forgetSession.
        SKDUtility.getSKDUtility().setApplet(applet);
        SKDUtility.getSKDUtility().setGanttConfigInfo(model.getMXGanttModel().getGanttConfigInfo());
        return viewer;
    }

    private static IlvGanttChart chart(AppletGanttModel model)
    {
        IlvGanttChart chart = new IlvGanttChart();
        // The sort-and-filter model, so the chart's rows follow its comparator and filter.
        chart.setGanttModel(model.getSortAndFilterGanttModel());
        return chart;
    }

    private static List<String> rows(IlvGanttChart chart)
    {
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < chart.getRowCount(); i++)
            ids.add(chart.getRow(i).getID());
        return ids;
    }

    @Test
    public void theViewerShowsTheProjectsActivitiesSortedFilteredAndSelected() throws Exception
    {
        AppletGanttModel model = openViewer("PUMPVIEW", "wonum like 'CH700%'");
        IlvGanttChart chart = chart(model);
        List<String> ids = rows(chart);
        // the root, the group of work orders, the work orders
        assertEquals(List.of("ROOT", "WORKORDERS"), ids.subList(0, 2));
        // Only that the three work orders fill rows 2 to 4 is asserted, not their order; the
        // message shows the rows on failure.
        assertTrue(ids.toString(), ids.subList(2, 5).containsAll(List.of("WORKORDER_CH7001_MAINSITE_MAINORG", "WORKORDER_CH7002_MAINSITE_MAINORG", "WORKORDER_CH7003_MAINSITE_MAINORG")));
        // One bar each for the root, the group and the three work orders.
        assertEquals(5, chart.getGanttSheet().getActivityGraphics().size());

        // sorted by end time, latest last; filtered by a name, that work order left under its group
        model.getSortAndFilterGanttModel().setActivityComparator(new SortGanttModel.ActivityEndTimeComparator());
        // Rows 2 and 3, then 3 and 4: each ends no later than the next.
        for (int i = 2; i < 4; i++)
            assertTrue(!((IlvActivity) chart.getRow(i)).getEndTime().after(((IlvActivity) chart.getRow(i + 1)).getEndTime()));
        // The middle work order's name; once filtered, it is the only one left, at row 2.
        String name = chart.getRow(3).getName();
        // as the viewer's filter does: the filter, the sorted children again, the rows again
        model.getActivityFilter().setRegex(java.util.regex.Pattern.quote(name));
        model.getSortAndFilterGanttModel().reInitCache();
        chart.expandAllRows();
        assertEquals(List.of("ROOT", "WORKORDERS", chart.getRow(2).getID()), rows(chart));
        assertEquals(name, chart.getRow(2).getName());

        // the row selected in the table selects its bar on the sheet
        chart.getTable().setRowSelectionInterval(2, 2);
        IlvActivityGraphic bar = chart.getGanttSheet().getActivityGraphic((IlvActivity) chart.getRow(2));
        assertTrue(chart.getGanttSheet().getManager().isSelected(bar));
    }

    /** The end typed into the activity's row of the chart's table. */
    private static void typeEnd(AppletGanttModel model, String id, Timestamp newEnd)
    {
        IlvGanttChart chart = chart(model);
        // Column 2 holds the end; the value is written in the column's own format so that the
        // column reads it back.
        IlvFormattedTimeProperty end = (IlvFormattedTimeProperty) ((IlvStringColumn) chart.getTable().getTableColumn(2)).getProperty();
        chart.getTable().setValueAt(end.getFormat().format(newEnd), rows(chart).indexOf(id), 2);
    }

    /** Saves and commits the project, until the commit's job is done. */
    private void saveAndCommit(String name) throws Exception
    {
        browser.event("click", "toolbar_save-pb", "");
        browser.event("click", "toolbar_commit-pb", "");
        // Up to 100 polls 200 ms apart, about 20 seconds; the loop then stops without failing and
        // leaves it to the assertion after the call.
        for (int i = 0; i < 100 && mboSet("ASYNCJOBMSG", "jobname = 'SKDCOMMITJOB' and message like '%" + name + " is committed.'").count() == 0; i++)
            Thread.sleep(200);
    }

    @Test
    public void anEditedEndDateReachesTheWorkOrder() throws Exception
    {
        AppletGanttModel model = openViewer("PUMPEDIT", "wonum = 'CH7001'");
        Timestamp newEnd = Timestamp.valueOf("2026-01-09 17:00:00");
        typeEnd(model, "WORKORDER_CH7001_MAINSITE_MAINORG", newEnd);
        saveAndCommit("PUMPEDIT");
        // Compared as milliseconds, since Timestamp.equals does not take a plain Date as equal.
        assertEquals(newEnd.getTime(), mboSet("WORKORDER", "wonum = 'CH7001'").getMbo(0).getDate("schedfinish").getTime());
    }

    /** A press on the sheet at the point, as a click of the mouse gives it. */
    private static void press(IlvGanttSheet sheet, int x, int y, boolean ctrl)
    {
        // A button-1 press with one click, no popup trigger, Ctrl held only when asked.
        sheet.dispatchEvent(new MouseEvent(sheet, MouseEvent.MOUSE_PRESSED, 0, ctrl ? MouseEvent.CTRL_DOWN_MASK : 0, x, y, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * In the viewer of a project as its applet starts it, with its configuration thread: two rows
     * chosen, a constraint inserted between them, Save; its line chosen, Delete Constraint, Save.
     * The chosen rows are saved as the project's configuration, and the constraint under the
     * project, then deleted from it; its line drawn as it is inserted and gone as it is deleted.
     */
    /** The Gantt view of the viewer, attached as the applet's start attaches it, with the applet's configuration thread. */
    private static GanttAndResourceUsageView ganttView(Viewer viewer, AppletGanttModel model) throws Exception
    {
        GanttAndResourceUsageView view = new GanttAndResourceUsageView(viewer, "gantt", "Gantt", new IlvTimeScrollController());
        viewer.addView(view);
        view.initialize();
        viewer.setAppletModel(model);
        // The thread that sends configuration changes; sendConfiguration stops it.
        viewer.getApplet().startConfigThread();
        return view;
    }

    /** The viewer's configuration thread ended once it has sent what it holds. */
    private static void sendConfiguration(Viewer viewer) throws Exception
    {
        Field field = SKDViewerApplet.class.getDeclaredField("configThread");
        field.setAccessible(true);
        SKDViewerConfigQThread thread = (SKDViewerConfigQThread) field.get(viewer.getApplet());
        // Waits at most 100 × 50 ms, 5 seconds, for pending changes, then stops the thread and
        // waits up to 10 seconds for it to end, so it does not outlive the test.
        for (int i = 0; i < 100 && thread.hasConfigChanges(); i++)
            Thread.sleep(50);
        thread.cancel();
        thread.join(10000);
    }

    @Test
    public void theViewersConfigurationAndConstraintsAreSavedUnderItsProject() throws Exception
    {
        AppletGanttModel model = openViewer("PUMPPREF", "wonum like 'CH700%'");
        Viewer viewer = viewer(model);
        GanttAndResourceUsageView view = ganttView(viewer, model);
        IlvGanttChart chart = view.getGanttChart();
        IlvTimeInterval all = model.getSortAndFilterGanttModel().getRootActivity().getTimeInterval();
        // The whole project visible, so every bar lies on the sheet.
        chart.setVisibleInterval(all.getStart(), all.getDuration());
        IlvGanttSheet sheet = chart.getGanttSheet();
        // Headless, nothing lays the sheet out; the size gives its bars boxes to click in.
        sheet.setSize(1000, 200);
        // the row clicked, the other with Ctrl
        chart.getTable().changeSelection(rows(chart).indexOf("WORKORDER_CH7002_MAINSITE_MAINORG"), 0, false, false);
        // Toggle true adds the row to the selection, as a Ctrl click does.
        chart.getTable().changeSelection(rows(chart).indexOf("WORKORDER_CH7003_MAINSITE_MAINORG"), 0, true, false);
        viewer.getAction("Action.InsertConstraint").actionPerformed(null);
        // Sent before Save, so the save has the chosen rows.
        sendConfiguration(viewer);
        browser.event("click", "toolbar_save-pb", "");
        String project = parameters.get("project");
        int first = Math.min(rows(chart).indexOf("WORKORDER_CH7002_MAINSITE_MAINORG"), rows(chart).indexOf("WORKORDER_CH7003_MAINSITE_MAINORG"));
        int last = Math.max(rows(chart).indexOf("WORKORDER_CH7002_MAINSITE_MAINORG"), rows(chart).indexOf("WORKORDER_CH7003_MAINSITE_MAINORG"));
        // Adjacent rows are saved as a range, others as a list: rows 3 and 4 give "3-4", rows 2
        // and 4 give "2,4".
        assertEquals(first + (last == first + 1 ? "-" : ",") + last, mboSet("SKDGVPREF", "projectname = 'PUMPPREF'").getMbo(0).getString("selactivities"));
        String inserted = "skdprojectid = " + project + " and fromactivityid = 'WORKORDER_CH7002_MAINSITE_MAINORG' and toactivityid = 'WORKORDER_CH7003_MAINSITE_MAINORG'";
        assertEquals(1, mboSet("SKDCONSTRAINT", inserted).count());
        // The project's count before the delete, to check that exactly one goes.
        int constraints = mboSet("SKDCONSTRAINT", "skdprojectid = " + project).count();

        // a click on the new constraint's line, just after the end of CH7002's bar
        IlvRect from = sheet.getActivityGraphic((IlvActivity) chart.getRow(rows(chart).indexOf("WORKORDER_CH7002_MAINSITE_MAINORG"))).boundingBox(sheet.getTransformer());
        // 8 pixels right of the bar's end, at its middle height, where the constraint's line
        // leaves the bar.
        press(sheet, (int) from.getMaxX() + 8, (int) from.getCenterY(), false);
        viewer.getAction("Action.DeleteConstraint").actionPerformed(null);
        // The delete clears the selection; the second press on the same point finds no line to
        // choose.
        assertTrue(viewer.getSelection().isEmpty());
        press(sheet, (int) from.getMaxX() + 8, (int) from.getCenterY(), false);
        assertTrue(viewer.getSelection().isEmpty());
        browser.event("click", "toolbar_save-pb", "");
        assertEquals(0, mboSet("SKDCONSTRAINT", inserted).count());
        assertEquals(constraints - 1, mboSet("SKDCONSTRAINT", "skdprojectid = " + project).count());
    }

    /** The view that /skd/uiinfo names, made and attached as the Gantt view makes it. */
    private static LoadAndAvailabilityResourceView loadView(Viewer viewer, AppletGanttModel model) throws Exception
    {
        return (LoadAndAvailabilityResourceView) ganttView(viewer, model).getResourceViews().get("LOADAVAIL");
    }

    @Test
    public void theLoadViewListsTheProjectsCraftsAndItsTimeScrollIsSaved() throws Exception
    {
        AppletGanttModel model = openViewer("PUMPLOAD", "wonum like 'CH700%'", "orgid = 'MAINORG'");
        Viewer viewer = viewer(model);
        IlvScheduleChart chart = loadView(viewer, model).getScheduleChart();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < chart.getRowCount(); i++)
            names.add(((ilog.views.gantt.IlvResource) chart.getRow(i)).getName());
        // under the project's root row
        assertEquals("[Crafts, Electrician, Mechanic, Painter]", new TreeSet<String>(names.subList(1, names.size())).toString());

        // the time scrolled to the start of CH7001
        chart.setVisibleTime(Timestamp.valueOf("2026-01-05 08:00:00"));
        sendConfiguration(viewer);
        browser.event("click", "toolbar_save-pb", "");
        psdi.mbo.MboRemote pref = mboSet("SKDGVPREF", "projectname = 'PUMPLOAD'").getMbo(0);
        assertEquals(Timestamp.valueOf("2026-01-05 08:00:00").getTime(), pref.getDate("visiblestart").getTime());
        // Whatever the chart's zoom, the saved interval is its visible duration in milliseconds.
        assertEquals(chart.getVisibleDuration().getMillis(), pref.getLong("visibleinterval"));
    }

    /** The Electrician row chosen in the load view, under its name: its load during CH7001 and CH7002. */
    @Test
    public void theLoadChartDrawsTheChosenCraftsLoad() throws Exception
    {
        AppletGanttModel model = openViewer("PUMPLOADCHART", "wonum like 'CH700%'", "orgid = 'MAINORG'");
        Viewer viewer = viewer(model);
        LoadAndAvailabilityResourceView load = loadView(viewer, model);
        IlvScheduleChart chart = load.getScheduleChart();
        int row = 0;
        // No bound: the loop relies on an Electrician row being there.
        while (!((ilog.views.gantt.IlvResource) chart.getRow(row)).getName().equals("Electrician"))
            row++;
        javax.swing.JTable table = chart.getTable();
        // The cell as drawn, so its label holds the text the user sees.
        javax.swing.JLabel name = (javax.swing.JLabel) table.prepareRenderer(table.getCellRenderer(row, 0), row, 0);
        assertEquals("Electrician", name.getText());
        // Choosing the row is what gives the load chart its data set.
        table.changeSelection(row, 0, false, false);
        // the activity rows drawn by the viewer's description renderer: a work order in bold
        IlvGanttChart activities = ((GanttAndResourceUsageView) viewer.getCurrentView()).getGanttChart();
        int wo = rows(activities).indexOf("WORKORDER_CH7001_MAINSITE_MAINORG");
        java.awt.Component ch7001Row = activities.getTable().prepareRenderer(activities.getTable().getCellRenderer(wo, 0), wo, 0);
        assertTrue(ch7001Row.getFont().isBold());

        // The first data set is the chosen craft's.
        ilog.views.chart.data.IlvDataSet electrician = load.getLoadChart().getDataSets().get(0);
        assertEquals("Electrician", electrician.getName());
        IlvGanttChart gantt = chart(model);
        IlvActivity ch7001 = (IlvActivity) gantt.getRow(rows(gantt).indexOf("WORKORDER_CH7001_MAINSITE_MAINORG"));
        IlvActivity ch7002 = (IlvActivity) gantt.getRow(rows(gantt).indexOf("WORKORDER_CH7002_MAINSITE_MAINORG"));
        // one during CH7001, then during CH7002, none after
        List<String> steps = new ArrayList<String>();
        for (int i = 0; i < electrician.getDataCount(); i++)
            steps.add((long) electrician.getXData(i) + "=" + (int) electrician.getYData(i));
        assertEquals(List.of(ch7001.getStartTime().getTime() + "=1", ch7001.getEndTime().getTime() + "=0",
            ch7002.getStartTime().getTime() + "=1", ch7002.getEndTime().getTime() + "=0"), steps);
        // Stops the configuration thread so it does not outlive the test.
        sendConfiguration(viewer);
    }

    @Test
    public void theToolBarsLabelsAreMessagesOfTheScheduler() throws Exception
    {
        openViewer("PUMPWORDS", "wonum = 'CH7003'");
        Map<String, SKDMessage> messages = uiInfo().getSKDUserLocaleData().getMessageMap();
        List<String> labels = new ArrayList<String>();
        for (String key : List.of("sortby", "nosort", "filterby", "filter", "insertconstraint", "deleteconstraint"))
            labels.add(messages.get(key).getMessageValue());
        assertEquals(List.of("Sort by", "No sort", "Filter by", "Filter", "Insert Constraint", "Delete Constraint"), labels);
    }

    /** The values of the Filter Activities dialog are handed to the viewer, which shows the activities they keep. */
    @Test
    public void theViewerShowsTheActivitiesOfTheProjectsFilter() throws Exception
    {
        AppletGanttModel model = openViewer("PUMPQBE", "wonum like 'CH700%'");
        browser.event("click", "toolbar_filter-pb", "");
        browser.event("setvalue", "activityfilter_wonum-textbox", "CH7001");
        browser.event("click", "activityfilter_ok-pb", "");
        parameters = SKDViewerExample.parameters(browser.event("changetab", "scheduler", "viewer"));
        // The filter as the page hands it on after the dialog.
        viewer(model).getApplet().setActivityQbe(parameters.get("filter"));
        assertEquals(List.of("ROOT", "WORKORDERS", "WORKORDER_CH7001_MAINSITE_MAINORG"), rows(chart(model)));
    }

    /** A class picked in the Filter Activities dialog's Classify keeps the activities of that class; the dialog opens again on it. */
    @Test
    public void theViewerShowsTheActivitiesOfTheClassPicked() throws Exception
    {
        AppletGanttModel model = openViewer("PUMPCLASS", "wonum like 'CH700%'");
        browser.event("click", "toolbar_filter-pb", "");
        browser.event("click", "activityfilter_classify-pb", "");
        String row = browser.find("skdsearchspec_table\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">PUMP<");
        browser.event("selectrecord", "skdsearchspec_table[R:" + row + "]", row);
        browser.event("click", "activityfilter_ok-pb", "");
        parameters = SKDViewerExample.parameters(browser.event("changetab", "scheduler", "viewer"));
        viewer(model).getApplet().setActivityQbe(parameters.get("filter"));
        assertEquals(List.of("ROOT", "WORKORDERS", "WORKORDER_CH7001_MAINSITE_MAINORG"), rows(chart(model)));
        browser.event("click", "toolbar_filter-pb", "");
        assertEquals("PUMP", browser.field("activityfilter_hierarchypath-textbox"));
    }

    /**
     * CH7001 made a predecessor of CH7003 and no longer of CH7002 by the viewer's actions, on the
     * table rows and the constraint's line chosen in the Gantt view's frame.
     */
    @Test
    public void constraintsInsertedAndDeletedInTheViewerReachThePredecessors() throws Exception
    {
        AppletGanttModel model = openViewer("PUMPLINKS", "wonum like 'CH700%'");
        Viewer viewer = viewer(model);
        // The view is not added to the viewer; its chart gets the model directly.
        IlvGanttChart chart = new GanttAndResourceUsageView(viewer, "gantt", "Gantt", new IlvTimeScrollController()).getGanttChart();
        chart.setGanttModel(model.getSortAndFilterGanttModel());
        IlvTimeInterval all = model.getSortAndFilterGanttModel().getRootActivity().getTimeInterval();
        chart.setVisibleInterval(all.getStart(), all.getDuration());
        // the row clicked, the other with Ctrl
        chart.getTable().changeSelection(rows(chart).indexOf("WORKORDER_CH7001_MAINSITE_MAINORG"), 0, false, false);
        chart.getTable().changeSelection(rows(chart).indexOf("WORKORDER_CH7003_MAINSITE_MAINORG"), 0, true, false);
        viewer.getAction("Action.InsertConstraint").actionPerformed(null);
        // a click on the line of CH7001's constraint on CH7002, just after the end of CH7001's bar
        IlvGanttSheet sheet = chart.getGanttSheet();
        sheet.setSize(1000, 200);
        IlvRect from = sheet.getActivityGraphic((IlvActivity) chart.getRow(rows(chart).indexOf("WORKORDER_CH7001_MAINSITE_MAINORG"))).boundingBox(sheet.getTransformer());
        // The click lands on CH7001's constraint on CH7002, as the seed data has it.
        press(sheet, (int) from.getMaxX() + 8, (int) from.getCenterY(), false);
        viewer.getAction("Action.DeleteConstraint").actionPerformed(null);
        saveAndCommit("PUMPLINKS");
        assertEquals(0, mboSet("WOTASKRELATION", "wonum = 'CH7002' and predrefwonum = 'CH7001'").count());
        MboSetRemote relations = mboSet("WOTASKRELATION", "wonum = 'CH7003' and predrefwonum = 'CH7001' and reltype = 'FS'");
        assertEquals(1, relations.count());
        // the predecessor of CH7002 as the seed data has it
        relations.getMbo(0).setValue("wonum", "CH7002");
        relations.save();
    }
}
