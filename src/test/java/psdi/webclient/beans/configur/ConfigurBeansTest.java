/*
 * Marks configuration changes through the page and checks them in three places: the configuration
 * records, the server's data dictionary and the database catalog. The record, tableExists and sql
 * helpers read each of these outside the browser. Later tests depend on what earlier ones leave.
 * a_ turns admin mode on and leaves it on; b_ and d_ mark READBY and METERNOTE, and e_ takes both
 * marks back.
 */
package psdi.webclient.beans.configur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import psdi.app.configure.ConfigureServiceRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.server.DBManager;
import psdi.server.MXServer;
import psdi.webclient.system.controller.WebClientBrowser;

/**
 * The database configuration application: changes to objects and attributes are marked in the
 * configuration (ConfigurBean, AttributesBean) and applied to the database by a run
 * (RunConfigDBBean) in admin mode with a confirmed backup. The tests run in name order, as each
 * run applies every change that is marked.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConfigurBeansTest
{
    /**
     * A new instance per test method gives each test its own browser and sign-in.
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
        // Admin mode, turned on in a_, is switched off before the server stops.
        MXServer.getMXServer().setAdminModeOn(false);
        WebClientBrowser.stopServer();
    }

    /**
     * Returns the first record of a set read under the system user, apart from the browser's
     * session.
     */
    static MboRemote record(String objectName, String where) throws Exception
    {
        MboSetRemote set = MXServer.getMXServer().getMboSet(objectName, MXServer.getMXServer().getSystemUserInfo());
        set.setWhere(where);
        return set.getMbo(0);
    }

    static boolean tableExists(String table) throws Exception
    {
        // Asks the CONFIGURE service whether a table exists in the database itself, not only in
        // the configuration.
        return ((ConfigureServiceRemote) MXServer.getMXServer().lookup("CONFIGURE")).nativeTableExists(table);
    }

    /** The first value of the query's first row, or null. */
    static String sql(String query) throws Exception
    {
        DBManager db = MXServer.getMXServer().getDBManager();
        Connection con = db.getConnection(db.getSystemConnectionKey());
        // Any statement that returns a result set can run here, including an insert or delete
        // wrapped in a select; the commit after reading makes such a change last.
        try (Statement s = con.createStatement(); ResultSet rs = s.executeQuery(query))
        {
            String value = rs.next() ? rs.getString(1) : null;
            if (!con.getAutoCommit())
                con.commit();
            return value;
        }
        finally
        {
            db.freeConnection(db.getSystemConnectionKey());
        }
    }

    private String open(String objectName) throws Exception
    {
        browser.signIn("maxadmin", "maxadmin");
        browser.event("changeapp", "x", "configur");
        String row = browser.find("value=\"(\\d+)\"><button type=\"submit\" class=\"link\">" + objectName + "<");
        // The object's link is found in the result list shown after switching to the application,
        // and the returned page is the selected record's.
        return browser.event("selectrecord", "results_showlist[R:" + row + "]", row);
    }

    private String attributeRow(String attributeName)
    {
        // Captures the row index of the attribute's link in the attribute table, for events that
        // name a row.
        return browser.find("columns_columns_table\\[R:(\\d+)\\]\"><input type=\"hidden\" name=\"value\" value=\"\\d+\"><button type=\"submit\" class=\"link\">" + attributeName + "<");
    }

    @Test
    public void a_structuralRunNeedsAdminModeAndBackup() throws Exception
    {
        open("PUMPLOG");
        // Without admin mode the run is refused and no table is created.
        assertTrue(browser.event("click", "toolbar_configure-pb", "").contains("Admin mode must be on"));
        assertFalse(tableExists("PUMPLOG"));

        // Admin mode is switched on through the server, not through the dialogs.
        MXServer.getMXServer().setAdminModeOn(true);
        browser.event("click", "msgbox_ok-pb", "");
        browser.event("click", "toolbar_configure-pb", "");
        // A start without the backup checkbox is still refused.
        assertTrue(browser.event("click", "configdb_struct_start-pb", "").contains("Confirm that the database is backed up"));
        assertFalse(tableExists("PUMPLOG"));

        browser.event("click", "msgbox_ok-pb", "");
        browser.event("setvalue", "configdb_struct_confirm-checkbox", "Y");
        assertTrue(browser.event("click", "configdb_struct_start-pb", "").contains("The database configuration has started."));
        // A successful run creates the table, clears the changed mark to N, and records the class
        // name and both attributes in the dictionary.
        assertTrue(tableExists("PUMPLOG"));
        assertEquals("N", record("MAXOBJECTCFG", "objectname = 'PUMPLOG'").getString("changed"));
        assertEquals("psdi.mbo.PlainMboSet", sql("select classname from maxobject where objectname = 'PUMPLOG'"));
        assertEquals("2", sql("select count(*) from maxattribute where objectname = 'PUMPLOG'"));
    }

    @Test
    public void b_deletedAttributeIsMarkedForTheNextRun() throws Exception
    {
        open("METERNOTE");
        String row = attributeRow("READBY");
        browser.event("toggledeleterow", "columns_columns_table[R:" + row + "]", row);
        browser.event("click", "toolbar_save-pb", "");
        // The deleted attribute is only marked R. Its column stays in the database table until a
        // run, so the catalog still counts 1.
        assertEquals("R", record("MAXATTRIBUTECFG", "objectname = 'METERNOTE' and attributename = 'READBY'").getString("changed"));
        assertEquals("1", sql("select count(*) from information_schema.columns where table_name = 'METERNOTE' and column_name = 'READBY'"));
    }

    @Test
    public void c_auditedAttributeIsKeptWhenTheUserSaysNo() throws Exception
    {
        open("METERNOTE");
        String row = attributeRow("NOTE");
        // Deleting an audited attribute asks first, and the No answer leaves its mark at N.
        assertTrue(browser.event("toggledeleterow", "columns_columns_table[R:" + row + "]", row).contains("Attribute NOTE is audited. Delete it?"));
        browser.event("click", "msgbox_no-pb", "");
        browser.event("click", "toolbar_save-pb", "");
        assertEquals("N", record("MAXATTRIBUTECFG", "objectname = 'METERNOTE' and attributename = 'NOTE'").getString("changed"));
    }

    @Test
    public void d_deletedObjectWithATableIsMarkedForRemoval() throws Exception
    {
        open("METERNOTE");
        // The warning alone changes nothing: the mark stays N until Yes is clicked, and after that
        // the table still exists.
        assertTrue(browser.event("click", "toolbar_delete-pb", "").contains("will be dropped by the next configuration"));
        assertEquals("N", record("MAXOBJECTCFG", "objectname = 'METERNOTE'").getString("changed"));
        assertTrue(browser.event("click", "msgbox_yes-pb", "").contains("marked for deletion"));
        assertEquals("R", record("MAXOBJECTCFG", "objectname = 'METERNOTE'").getString("changed"));
        assertTrue(tableExists("METERNOTE"));
    }

    @Test
    public void e_discardTakesBackTheChanges() throws Exception
    {
        open("METERNOTE");
        // Discarding resets to N both the object mark set in d_ and the attribute mark set in b_.
        browser.event("click", "toolbar_remove-pb", "");
        browser.event("click", "msgbox_ok-pb", "");
        assertEquals("N", record("MAXOBJECTCFG", "objectname = 'METERNOTE'").getString("changed"));
        assertEquals("N", record("MAXATTRIBUTECFG", "objectname = 'METERNOTE' and attributename = 'READBY'").getString("changed"));
    }

    @Test
    public void f_refreshedIndexesAreReadFromTheDatabase() throws Exception
    {
        open("GLCOMPONENTS");
        browser.event("click", "toolbar_refreshind-pb", "");
        browser.event("click", "msgbox_ok-pb", "");
        // After the refresh, the dictionary's index rows hold what the database has, here a unique
        // rule of U for the configuration table's index.
        assertEquals("U", sql("select uniquerule from maxsysindexes where tbname = 'MAXOBJECTCFG'"));
    }

    @Test
    public void g_runWaitsForTheSignatureWhereLoginsAreTracked() throws Exception
    {
        open("PUMPLOG");
        browser.event("setvalue", "main_description-textbox", "Pump readings");
        browser.event("click", "toolbar_save-pb", "");
        // Changing only the description marks the object Y; this change does not alter the table
        // structure.
        assertEquals("Y", record("MAXOBJECTCFG", "objectname = 'PUMPLOG'").getString("changed"));
        // The insert is wrapped in a select so the query helper can run it and commit it. It sets
        // LOGINTRACKING to 1 for the length of this test.
        sql("select count(*) from final table (insert into maxvars (varname, varvalue) values ('LOGINTRACKING', '1'))");
        try
        {
            browser.event("click", "msgbox_ok-pb", "");
            browser.event("click", "toolbar_configure-pb", "");
            String page = browser.event("click", "configdb_nonstruct_start-pb", "");
            // With login tracking on, the run waits for a signature instead of starting, so the
            // mark stays Y.
            assertFalse(page, page.contains("The database configuration has started."));
            assertEquals("Y", record("MAXOBJECTCFG", "objectname = 'PUMPLOG'").getString("changed"));
        }
        finally
        {
            // The variable is removed even when an assertion fails, so later runs are not held
            // back.
            sql("select count(*) from old table (delete from maxvars where varname = 'LOGINTRACKING')");
        }
    }

    @Test
    public void h_newAttributeIsEnteredInItsRow() throws Exception
    {
        open("GLCOMPONENTS");
        // Adding an attribute must bring up the name field of its detail row.
        assertTrue(browser.event("click", "columns_add-pb", "").contains("value=\"columns_det_attributename-textbox\""));
        browser.event("setvalue", "columns_det_attributename-textbox", "COMPNOTE");
        browser.event("setvalue", "columns_det_maxtype-textbox", "ALN");
        browser.event("setvalue", "columns_det_length-textbox", "40");
        browser.event("click", "toolbar_save-pb", "");
        MboRemote attribute = record("MAXATTRIBUTECFG", "objectname = 'GLCOMPONENTS' and attributename = 'COMPNOTE'");
        assertEquals("I", attribute.getString("changed"));
        assertEquals(40, attribute.getInt("length"));
    }
}
