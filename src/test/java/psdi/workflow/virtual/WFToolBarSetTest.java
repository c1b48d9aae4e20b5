/*
 * Checks the WFTOOLBAR set that an ASSET record offers: which workflow buttons it copies from
 * WFAPPTOOLBAR and which of them show as active. The class setup stores three button rows once,
 * through exec, which both tests share. asset() creates and saves a record, then reads it again
 * for a given user in the ASSET application. The first test checks icons and active flags against
 * the record's WFINSTANCE rows. The second checks that a user with routing rights at only one site
 * sees buttons only on records of that site.
 */
package psdi.workflow.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;

import org.junit.BeforeClass;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.security.UserInfo;
import psdi.server.DBManager;

public class WFToolBarSetTest
{
    /**
     * Runs one parameterized insert or update on the system connection and commits it, so the rows
     * are in the database before the Mbo sets under test read them.
     */
    static void exec(String sql, Object... params) throws Exception
    {
        DBManager db = MboTestSupport.server().getDBManager();
        Connection con = db.getConnection(db.getSystemConnectionKey());
        try (PreparedStatement ps = con.prepareStatement(sql))
        {
            // JDBC numbers parameters from 1, so the array index is shifted by one.
            for (int i = 0; i < params.length; i++)
                ps.setObject(i + 1, params[i]);
            ps.executeUpdate();
            con.commit();
        }
        finally
        {
            // The system connection is freed even when the statement fails.
            db.freeConnection(db.getSystemConnectionKey());
        }
    }

    /**
     * Runs once before the tests and stores three ASSET buttons in sequence 1 to 3: a general one
     * with no process name, and one each for TBPROC1 and TBPROC2.
     */
    @BeforeClass
    public static void buttons() throws Exception
    {
        exec("insert into wfapptoolbar (wfapptoolbarid, appname, processname, toolbarsequence, toolbaricon, toolbariconactive, description)"
            + " values (9101, 'ASSET', null, 1, 'wf.gif', 'wfon.gif', 'All'), (9102, 'ASSET', 'TBPROC1', 2, 'p1.gif', 'p1on.gif', 'One'),"
            + " (9103, 'ASSET', 'TBPROC2', 3, 'p2.gif', 'p2on.gif', 'Two')");
    }

    /**
     * The asset of the number at the site, saved, and read again by the user in the ASSET
     * application.
     */
    private static MboRemote asset(UserInfo user, String assetnum, String siteid) throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("ASSET");
        MboRemote asset = set.add();
        asset.setValue("assetnum", assetnum);
        asset.setValue("siteid", siteid);
        asset.setValue("orgid", "MAINORG");
        set.save();
        // The record is read again through a set opened for the given user and the ASSET app, so
        // its WFTOOLBAR set is built with that user's rights and application.
        MboSetRemote mine = MboTestSupport.server().getMboSet("ASSET", user);
        mine.setWhere("assetnum = '" + assetnum + "'");
        mine.setApp("ASSET");
        return mine.getMbo(0);
    }

    @Test
    public void buttonsAreCopiedAndShowTheProcessesActiveOnTheRecord() throws Exception
    {
        MboRemote asset = asset(MboTestSupport.systemUser(), "TBA1", "MAINSITE");
        // TBPROC1 has an active instance on the asset and TBPROC2 an inactive one, both keyed by
        // the asset's unique id.
        exec("insert into wfinstance (wfinstanceid, processname, ownertable, ownerid, active) values (9111, 'TBPROC1', 'ASSET', ?, 1),"
            + " (9112, 'TBPROC2', 'ASSET', ?, 0)", asset.getUniqueIDValue(), asset.getUniqueIDValue());
        WFToolBarSetRemote buttons = (WFToolBarSetRemote)asset.getMboSet("WFTOOLBAR");
        MboRemote general = buttons.getMbo(0);
        assertEquals(3, buttons.count());
        assertEquals("wf.gif", general.getString("icon"));
        // Position 1 is the TBPROC1 button, and its activeicon holds the row's toolbariconactive
        // value.
        assertEquals("p1on.gif", buttons.getMbo(1).getString("activeicon"));
        // The general button counts as active here because TBPROC1 runs on the record.
        assertTrue(general.getBoolean("active"));
        assertTrue(buttons.getMbo(1).getBoolean("active"));
        assertFalse(buttons.getMbo(2).getBoolean("active"));

        // Once TBPROC1 is marked stopped, no process button is active, and the general button
        // turns inactive with it.
        buttons.updateProcessStatus("TBPROC1", false);
        assertFalse(buttons.getMbo(1).getBoolean("active"));
        assertFalse(general.getBoolean("active"));
    }

    @Test
    public void aSiteLevelRecordShowsButtonsOnlyWhereTheUserMayRouteAtItsSite() throws Exception
    {
        // TBUSER belongs to one group that lacks authallsites, is authorized only at EASTSITE, and
        // holds the ROUTEWF option of ASSET.
        exec("insert into maxuser (maxuserid, userid, loginid, status) values (9121, 'TBUSER', 'tbuser', 'ACTIVE')");
        exec("insert into maxgroup (groupname, authallsites) values ('TBGROUP', 0)");
        exec("insert into groupuser (groupname, userid) values ('TBGROUP', 'TBUSER')");
        exec("insert into siteauth (groupname, siteid) values ('TBGROUP', 'EASTSITE')");
        exec("insert into applicationauth (groupname, app, optionname) values ('TBGROUP', 'ASSET', 'ROUTEWF')");
        UserInfo user = new UserInfo("TBUSER", "tbuser", null, "EN");

        assertEquals("TBPROC2", asset(user, "TBA2", "EASTSITE").getMboSet("WFTOOLBAR").getMbo(2).getString("processname"));
        // At MAINSITE, where the user has no site rights, the button set is empty, so its first
        // row is null.
        assertNull(asset(user, "TBA3", "MAINSITE").getMboSet("WFTOOLBAR").getMbo(0));
    }
}
