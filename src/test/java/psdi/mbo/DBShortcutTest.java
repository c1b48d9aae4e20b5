package psdi.mbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import psdi.security.ConnectionKey;
import psdi.server.MXServer;
import psdi.util.MXProperties;

public class DBShortcutTest
{
    /**
     * Creates the table once for the class and commits it, so the connections of the tests see it.
     */
    @BeforeClass
    public static void startServer() throws Exception
    {
        MXServer.start(MXProperties.loadProperties(DBShortcutTest.class.getResourceAsStream("/maximo.properties"), true));
        DBShortcut db = new DBShortcut();
        db.connect(new ConnectionKey("MAXADMIN"));
        db.execute(db.UPDATE, new SqlFormat("create table dbshortcuttest (id integer, name varchar(20))"));
        db.commit();
        db.close();
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        MXServer.getMXServer().destroy();
    }

    @Test
    public void runsStatementWithParametersAndReadsRowsBack() throws Exception
    {
        DBShortcut db = new DBShortcut();
        db.connect(new ConnectionKey("WILSON"));
        SqlFormat insert = new SqlFormat("insert into dbshortcuttest (id, name) values (:1, :2)");
        insert.setInt(1, 1);
        // The value is formatted by the NAME attribute of DBSHORTCUTTEST. Its quote and its ":1"
        // must be bound as data and read back unchanged, not taken as the end of a literal or as a
        // parameter.
        insert.setObject(2, "DBSHORTCUTTEST", "NAME", "O'Brien: :1");
        db.execute(db.UPDATE, insert);
        db.commit();
        db.close();

        // A fresh connection reads the row back, which proves the commit took effect.
        db = new DBShortcut();
        db.connect(new ConnectionKey("WILSON"));
        ResultSet rs = db.executeQuery("select id, name from dbshortcuttest where id = 1");
        assertTrue(rs.next());
        assertEquals("O'Brien: :1", rs.getString("name"));
        assertFalse(rs.next());
        db.close();
    }

    @Test
    public void commitInPreviewRollsBack() throws Exception
    {
        ConnectionKey key = new ConnectionKey("WILSON");
        // In preview, commit rolls back, so the insert is not seen even on the same connection.
        key.setPreview(true);
        DBShortcut db = new DBShortcut();
        db.connect(key);
        db.execute(db.UPDATE, new SqlFormat("insert into dbshortcuttest (id, name) values (2, 'preview')"));
        db.commit();
        ResultSet rs = db.executeQuery("select count(*) from dbshortcuttest where id = 2");
        rs.next();
        assertEquals(0, rs.getInt(1));
        db.close();
    }
}
