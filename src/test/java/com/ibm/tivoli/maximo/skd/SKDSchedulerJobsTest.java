/*
 * Drives the scheduler application end to end through a WebClientBrowser that sends UI events and
 * raw servlet posts to a server started once for the class, then checks the outcome by reading
 * records back with mboSet. Most tests build a project with createProject, open it from the list,
 * and fetch its Gantt model as the viewer does, which needs the uisessionid scraped from the page
 * the browser last received. The server and its database are shared by every test, so each test
 * uses its own project name, counts are compared against a count taken first, and a changed seed
 * value is put back in a finally block. Within a test the order of events matters, since each
 * event acts on the page the previous one left.
 */
package com.ibm.tivoli.maximo.skd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static psdi.webclient.system.controller.WebClientBrowser.mboSet;

import com.ibm.tivoli.maximo.skd.model.ActivityChange;
import com.ibm.tivoli.maximo.skd.model.AppletActionObject;
import com.ibm.tivoli.maximo.skd.model.ConstraintChange;
import com.ibm.tivoli.maximo.skd.model.GanttModelChanges;
import com.ibm.tivoli.maximo.skd.model.MXActivity;
import com.ibm.tivoli.maximo.skd.model.MXGanttModel;

import ilog.views.gantt.IlvActivity;
import ilog.views.gantt.IlvConstraintType;
import ilog.views.gantt.IlvReservation;
import ilog.views.gantt.IlvResource;
import ilog.views.gantt.model.general.IlvGeneralConstraint;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.TreeSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The graphical scheduler through its pages and its servlet: a project on a query of change work
 * orders, its activities, a moved activity and a new constraint committed to the work orders by a
 * job, and what the code refuses.
 */
public class SKDSchedulerJobsTest
{
    /**
     * Activity ids as the Gantt model's getID returns them, compared directly with ids read from
     * the model and with the page text.
     */
    private static final String CH1 = "WORKORDER_CH7001_MAINSITE_MAINORG";
    private static final String CH2 = "WORKORDER_CH7002_MAINSITE_MAINORG";
    private static final String CH3 = "WORKORDER_CH7003_MAINSITE_MAINORG";

    /**
     * JUnit makes a new instance for each test, so each test starts with a browser of its own that
     * is not signed in until it signs in.
     */
    private final WebClientBrowser browser = new WebClientBrowser();

    /**
     * Runs once before any test; every test after it shares the same server, session store and
     * data.
     */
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

    /** A new project of maxadmin on the where clause; the page after its save. */
    private String createProject(String name, String where) throws Exception
    {
        // Signs in on every call, so callers need not. The record must be inserted before its
        // fields are set, and actquery_new-pb adds the activity query row whose where clause the
        // next setvalue fills; the page after the save is returned so callers can look for a
        // refusal message.
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "scheduler");
        browser.event("click", "toolbar_insert-pb", "");
        browser.event("setvalue", "main_name-textbox", name);
        browser.event("setvalue", "main_orgid-textbox", "MAINORG");
        browser.event("click", "actquery_new-pb", "");
        browser.event("setvalue", "actquery_whereclause_tb-textbox", where);
        return browser.event("click", "toolbar_save-pb", "");
    }

    /** Opens the project from the list in the browser. */
    private static String open(WebClientBrowser browser, String name) throws Exception
    {
        // Loading the application shows the list tab, where selectFromList can pick the project by
        // the name shown.
        browser.event("loadapp", "", "scheduler");
        return browser.selectFromList(name);
    }

    private static long projectId(String name) throws Exception
    {
        // A project of that name must already be saved; otherwise getMbo(0) returns null and the
        // call fails.
        return mboSet("SKDPROJECT", "name = '" + name + "'").getMbo(0).getUniqueIDValue();
    }

    /** The project's Gantt model as the viewer reads it from the servlet. */
    private MXGanttModel model(long projectId) throws Exception
    {
        // The servlet ties the request to the UI session through the uisessionid kept in a hidden
        // field of the current page; the answer is a Java-serialized MXGanttModel read back with
        // ObjectInputStream.
        String uisessionid = browser.find("name=\"uisessionid\" value=\"([^\"]*)\"");
        byte[] bytes = browser.getBytes("/skd/project/" + projectId + "?uisessionid=" + uisessionid);
        return (MXGanttModel) new ObjectInputStream(new ByteArrayInputStream(bytes)).readObject();
    }

    /**
     * Depth-first search: the parent itself when its id matches, else the first match found in its
     * children's subtrees in order, null when no activity below has the id. With a root holding
     * CH1 and CH2, asking for CH2 checks the root, then the whole of CH1's subtree, then CH2.
     */
    private static MXActivity activity(MXGanttModel model, IlvActivity parent, String id)
    {
        if (id.equals(parent.getID()))
            return (MXActivity) parent;
        for (int i = 0; i < model.getChildActivityCount(parent); i++)
        {
            MXActivity found = activity(model, model.getChildActivity(parent, i), id);
            if (found != null)
                return found;
        }
        return null;
    }

    @Test
    public void aProjectOnAQueryOfWorkOrdersShowsTheirActivities() throws Exception
    {
        createProject("PUMPWORK", "wonum in ('CH7001', 'CH7002')");
        String page = open(browser, "PUMPWORK");
        // The query covers CH7001 and CH7002 only, so the page must list them and a task's
        // description, and must not mention CH7003.
        assertTrue(page.contains(">" + CH1 + "<") && page.contains(">Align pump motor<") && !page.contains("CH7003"));

        MXGanttModel model = model(projectId("PUMPWORK"));
        MXActivity motor = activity(model, model.getRootActivity(), CH2);
        // Compared in milliseconds, so the check holds whatever Date subclass the model returns.
        assertEquals(Timestamp.valueOf("2026-01-06 08:00:00").getTime(), motor.getStartTime().getTime());
        // the predecessor of CH7002 is the model's constraint
        ilog.views.gantt.IlvConstraint c = (ilog.views.gantt.IlvConstraint) model.constraintIterator().next();
        // From, to and type go into one string so a failure shows all three together.
        assertEquals(CH1 + " " + CH2 + " END_START", c.getFromActivity().getID() + " " + c.getToActivity().getID() + " " + c.getType());
    }

    @Test
    public void movedDatesAndANewConstraintAreCommittedToTheWorkOrdersByAJob() throws Exception
    {
        createProject("PUMPPLAN", "wonum like 'CH700%'");
        open(browser, "PUMPPLAN");
        long id = projectId("PUMPPLAN");
        // the constraint dialog as the viewer opens it: CH7002 to CH7003, start to start (3), 2 hours
        String uisessionid = browser.find("name=\"uisessionid\" value=\"([^\"]*)\"");
        // Posting straight to the page feeds the constraint dialog what the viewer would send: the
        // source and target activity ids, the type code and the lead/lag hours; the OK click that
        // follows stores them on the project.
        browser.post("/ui/maximo.jsp", "uisessionid", uisessionid, "event", "editconstraint", "targetid", "scheduler", "value", "",
            "source", CH2, "target", CH3, "constrainttype", "3", "leadlaghours", "2");
        browser.event("click", "editconstraint_ok-pb", "");

        // the viewer's changes through the servlet: CH7001 moved by three days, the new constraint
        MXGanttModel model = model(id);
        MXActivity seal = activity(model, model.getRootActivity(), CH1);
        // A four-hour interval; the polling loop below waits for this start on the work order, and
        // the finish is checked after it.
        seal.setTimeInterval(Timestamp.valueOf("2026-01-08 08:00:00"), Timestamp.valueOf("2026-01-08 12:00:00"));
        GanttModelChanges changes = new GanttModelChanges();
        changes.setProjectId(String.valueOf(id));
        changes.addActivityChange(new ActivityChange(seal));
        IlvGeneralConstraint c = new IlvGeneralConstraint(activity(model, model.getRootActivity(), CH2),
            activity(model, model.getRootActivity(), CH3), IlvConstraintType.START_START);
        c.setProperty("OPERATION", "CONSTRAINTINSERTED");
        // OPERATION marks the constraint as inserted, and the change id sets this change apart
        // from any other in the same batch.
        c.setProperty("_CONSTRAINTCHANGEID", Long.valueOf(1));
        c.setProperty("LEADLAGHOURS", Double.valueOf(2));
        changes.addConstraintChange(new ConstraintChange(c));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(changes);
        }
        browser.postBytes("/skd/modelchanges", bytes.toByteArray());
        browser.event("click", "toolbar_save-pb", "");
        // The dialog's values are kept on the project as name=value pairs joined by the character
        // U+FFFD, type first and duration second.
        assertEquals("constrainttype=3\ufffdduration=2", mboSet("SKDPROJECT", "skdprojectid = " + id).getMbo(0).getString("editconstraintvalues"));

        // other tests' commits in this server write the same message
        int written = mboSet("ASYNCJOBMSG", "jobname = 'SKDCOMMITJOB' and message = 'The activity changes are written.'").count();
        // The commit runs as a job of its own, so the page only announces it and the work order is
        // written later.
        assertTrue(browser.event("click", "toolbar_commit-pb", "").contains("The schedule is being committed as a job of its own"));
        MboRemote wo = null;
        // Polls up to 100 times, 200 ms apart (about 20 seconds), until both the new start and the
        // job's final message show. After a timeout wo holds the last read, so the asserts below
        // fail on the values actually written.
        for (int i = 0; i < 100; i++)
        {
            wo = mboSet("WORKORDER", "wonum = 'CH7001'").getMbo(0);
            if (wo.getDate("schedstart").getTime() == Timestamp.valueOf("2026-01-08 08:00:00").getTime()
                && mboSet("ASYNCJOBMSG", "jobname = 'SKDCOMMITJOB' and message like '%PUMPPLAN is committed.'").count() == 1)
                break;
            Thread.sleep(200);
        }
        assertEquals(Timestamp.valueOf("2026-01-08 12:00:00").getTime(), wo.getDate("schedfinish").getTime());
        // The start-to-start constraint from the servlet becomes a relation of type SS with CH7002
        // as the predecessor of CH7003 and a lag of 2 hours.
        assertEquals(1, mboSet("WOTASKRELATION", "wonum = 'CH7003' and predrefwonum = 'CH7002' and reltype = 'SS' and leadlaghours = 2").count());
        // Exactly one more such message than before the commit, so messages left by other tests'
        // commits do not upset the count.
        assertEquals(written + 1, mboSet("ASYNCJOBMSG", "jobname = 'SKDCOMMITJOB' and message = 'The activity changes are written.'").count());
        assertEquals(1, mboSet("ASYNCJOBMSG", "jobname = 'SKDCOMMITJOB' and message like '%PUMPPLAN is committed.'").count());
    }

    /** The answer of the servlet to an action of the viewer with the object; no action has the uid 0. */
    private Object action(Object actionObject) throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(new AppletActionObject("1", actionObject, false));
        }
        // The servlet answers with a serialized object, read back as it is; a refused class comes
        // back as the exception object itself rather than being thrown.
        return new ObjectInputStream(new ByteArrayInputStream(browser.postBytes("/skd/skdaction/0", bytes.toByteArray()))).readObject();
    }

    @Test
    public void anActionsObjectIsReadOnlyOfTheClassesTheViewerSends() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        // An ArrayList is of a class the servlet accepts, and acting on it yields null.
        assertEquals(null, action(new ArrayList<String>()));
        // A File is not among the classes the viewer sends, so the servlet refuses to read it and
        // answers with the InvalidClassException.
        assertTrue(action(new File("pump.txt")) instanceof InvalidClassException);
    }

    @Test
    public void modelChangesWithoutASignedInSessionAreRefused() throws Exception
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes))
        {
            out.writeObject(new GanttModelChanges());
        }
        // A fresh browser that never signed in has no session, and the servlet fails the request
        // with status 500.
        WebClientBrowser signedOut = new WebClientBrowser();
        signedOut.postBytes("/skd/modelchanges", bytes.toByteArray());
        assertEquals(500, signedOut.status());
    }

    /** The names of the resource's children, each with the ids of the activities that reserve it. */
    private static String reservations(MXGanttModel model, IlvResource parent)
    {
        // TreeMap and TreeSet sort the names and ids, so toString gives one fixed order to compare
        // with the expected string.
        TreeMap<String, TreeSet<String>> reservations = new TreeMap<String, TreeSet<String>>();
        for (int i = 0; i < model.getChildResourceCount(parent); i++)
        {
            IlvResource resource = model.getChildResource(parent, i);
            TreeSet<String> activities = new TreeSet<String>();
            for (Iterator<?> r = model.reservationIterator(resource); r.hasNext();)
                activities.add(((IlvReservation) r.next()).getActivity().getID());
            reservations.put(resource.getName(), activities);
        }
        return reservations.toString();
    }

    @Test
    public void aResourceQueryMakesItsCraftsResourcesReservedByThePlannedLabor() throws Exception
    {
        createProject("PUMPCRAFT", "wonum like 'CH700%'");
        browser.event("click", "resquery_new-pb", "");
        browser.event("setvalue", "resquery_whereclause_tb-textbox", "craft in ('MECH', 'ELEC')");
        browser.event("click", "toolbar_save-pb", "");
        // the query's object is the resource object of the work orders' group
        assertEquals("CRAFT", mboSet("SKDPROJECT", "name = 'PUMPCRAFT'").getMbo(0).getMboSet("SKDRESQUERY").getMbo(0).getString("objectname"));

        MXGanttModel model = model(projectId("PUMPCRAFT"));
        // The root resource's first child is the group the crafts query made.
        IlvResource crafts = model.getChildResource(model.getRootResource(), 0);
        assertEquals("Crafts", crafts.getName());
        // Each craft appears under its description, reserved by the work orders whose planned
        // labor names it: two per craft, four in all.
        assertEquals("{Electrician=[" + CH1 + ", " + CH2 + "], Mechanic=[" + CH1 + ", " + CH3 + "]}", reservations(model, crafts));
        // a second save adds no resource or reservation twice
        browser.event("click", "toolbar_save-pb", "");
        // After the second save there are still two resources and four reservations, the same
        // counts as after the first.
        assertEquals(2, mboSet("SKDRESOURCE", "skdprojectid = " + projectId("PUMPCRAFT")).count());
        assertEquals(4, mboSet("SKDRESERVATION", "skdprojectid = " + projectId("PUMPCRAFT")).count());
    }

    @Test
    public void aSchedulerPropertysAttributeIsPickedFromTheAttributesOfItsObject() throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("loadapp", "", "scheduler");
        browser.event("click", "toolbar_propmap-pb", "");
        // The pattern captures the row index of the table row whose link reads CRAFT;
        // toggledetailstate then opens that row's details.
        String row = browser.find("skdpropmap_table\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">CRAFT<");
        browser.event("toggledetailstate", "skdpropmap_table[R:" + row + "]", row);
        // the attributes of the property's object, CRAFT, and none of another object's
        String page = browser.event("selectvalue", "skdpropmap_attrname_tb-textbox", "");
        // The lookup must offer CRAFT's attributes and not ISTASK, which the list must not hold.
        assertTrue(page, page.contains(">DESCRIPTION<") && page.contains(">ORGID<") && !page.contains(">ISTASK<"));
        String attribute = browser.find("skdattributes_table\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">DESCRIPTION<");
        browser.event("selectrecord", "skdattributes_table[R:" + attribute + "]", attribute);
        browser.event("click", "skdpropmap_ok-pb", "");
        assertEquals("DESCRIPTION", mboSet("SKDPROPERTY", "skdobjectname = 'SKDRESOURCE' and propertyname = 'CRAFT'").getMbo(0).getString("attrname"));
    }

    @Test
    public void aPredecessorsLagIsReadIntoTheModel() throws Exception
    {
        MboSetRemote relations = mboSet("WOTASKRELATION", "wonum = 'CH7002' and predrefwonum = 'CH7001'");
        // Changes data that all tests share; the finally block sets the lag back to 0 so that
        // other tests read the relation as seeded.
        relations.getMbo(0).setValue("leadlaghours", 2.0);
        relations.save();
        try
        {
            createProject("PUMPLAG", "wonum in ('CH7001', 'CH7002')");
            open(browser, "PUMPLAG");
            MXGanttModel model = model(projectId("PUMPLAG"));
            // The relation's 2 hours come through as the constraint's LEADLAGHOURS property, a
            // Double.
            assertEquals(Double.valueOf(2), ((IlvGeneralConstraint) model.constraintIterator().next()).getProperty("LEADLAGHOURS"));
        }
        finally
        {
            relations = mboSet("WOTASKRELATION", "wonum = 'CH7002' and predrefwonum = 'CH7001'");
            relations.getMbo(0).setValue("leadlaghours", 0.0);
            relations.save();
        }
    }

    @Test
    public void theActivityFilterKeepsItsQueryValues() throws Exception
    {
        createProject("PUMPFILTER", "wonum like 'CH700%'");
        browser.event("click", "toolbar_filter-pb", "");
        browser.event("setvalue", "activityfilter_wonum-textbox", "CH7001");
        browser.event("click", "activityfilter_ok-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        // The filter's query values are kept as the attribute and its value joined by U+FFFD.
        assertEquals("wonum\ufffdCH7001", mboSet("SKDPROJECT", "name = 'PUMPFILTER'").getMbo(0).getString("skdactivityqbe"));
        // the first work order of the dialog's set keeps its number
        assertEquals(1, mboSet("WORKORDER", "wonum = 'W781'").count());
    }

    @Test
    public void theGanttViewPropertiesOfTheUserAreShownAndChanged() throws Exception
    {
        // One work order is enough, since only the user's view properties are checked.
        createProject("PUMPPROPS", "wonum = 'CH7001'");
        browser.event("click", "toolbar_gntvwprop-pb", "");
        String row = browser.find("GNTVWPROP_work_table\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">STATUS<");
        browser.event("toggledetailstate", "GNTVWPROP_work_table[R:" + row + "]", row);
        // N turns off the STATUS property's column in the activity table; apply and OK keep it for
        // the user, while WONUM stays shown.
        browser.event("setvalue", "gntvwprop_showtable_tb-textbox", "N");
        browser.event("click", "gntvwprop_apply-pb", "");
        browser.event("click", "gntvwprop_ok-pb", "");
        MXGanttModel model = model(projectId("PUMPPROPS"));
        assertTrue(model.getGanttConfigInfo().getActivityPropertyInfo("WONUM").showTable());
        assertTrue(!model.getGanttConfigInfo().getActivityPropertyInfo("STATUS").showTable());
    }

    @Test
    public void anInvalidWhereClauseIsRefused() throws Exception
    {
        String page = createProject("BADQUERY", "wonum === 'CH7001'");
        // The message may come back with its quotes escaped as HTML entities or not, so either
        // form passes.
        assertTrue(page.contains("wonum === &#39;CH7001&#39; is not a valid where clause.") || page.contains("wonum === 'CH7001' is not a valid where clause."));
    }

    @Test
    public void onlyTheCreatorCommitsOrAddsQueries() throws Exception
    {
        createProject("MAXWORK", "wonum = 'CH7003'");
        // made public in the project's settings, so that other planners see it
        browser.event("click", "toolbar_admin-pb", "");
        // Without this flag the second user could not find the project in the list to open it.
        browser.event("setvalue", "skdadmin_ispublic-textbox", "Y");
        browser.event("click", "skdadmin_apply-pb", "");
        WebClientBrowser planner = new WebClientBrowser();
        planner.signIn("planner", "planner");
        open(planner, "MAXWORK");
        // A signed-in user who did not create the project is refused the commit, and the message
        // names the creator.
        String page = planner.event("click", "toolbar_commit-pb", "");
        assertTrue(page.contains("Only the creator of the project, MAXADMIN, can commit its schedule."));
        // The pattern finds the targetid of the message box's Close button, which must be
        // dismissed before the next event reaches the page.
        planner.event("click", planner.find("name=\"targetid\" value=\"([^\"]*)\"><input type=\"hidden\" name=\"value\" value=\"[^\"]*\"><button type=\"submit\"[^>]*>Close<"), "");
        page = planner.event("click", "actquery_new-pb", "");
        // Adding an activity query is refused to the same user for the same reason.
        assertTrue(page, page.contains("Only the creator of the project, MAXADMIN, can add a query to it."));
    }
}
