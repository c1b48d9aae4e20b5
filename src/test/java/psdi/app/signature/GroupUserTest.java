/*
 * Tests group memberships from three sides: added under a group, added under a user, and deleted.
 * A membership added under a group takes that group's name and locks it. Its userid is editable
 * only where the acting user may maintain the group, and saved memberships lock both keys. Saving
 * a user's new membership refreshes PROFILEHIERARCHY. Joining a group with USER INSERT rights
 * gives reassign rights for every group. Deletes are refused for EVERYONE, without reassign
 * rights, and outside a site administrator's sites. Rows are inserted with SignatureTestData and
 * read back through saved.
 */
package psdi.app.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.security.UserInfo;
import psdi.util.MXApplicationException;

public class GroupUserTest
{
    private static MboRemote group(String groupname) throws Exception
    {
        // Reads the saved group by name and returns its first record.
        return SignatureTestData.saved("MAXGROUP", "groupname = '" + groupname + "'").getMbo(0);
    }

    @Test
    public void aGroupsNewMembershipLocksTheGroupAndNeedsTheRightToMaintainIt() throws Exception
    {
        // SGLOCK is seeded with no site and no rights, which is why its new membership's userid is
        // read-only, unlike under MAXADMIN.
        SignatureTestData.group("SGLOCK", null);
        MboRemote maintained = group("MAXADMIN").getMboSet("GROUPUSER").add();
        assertEquals("MAXADMIN", maintained.getString("groupname"));
        assertTrue(((GroupUser)maintained).getMboValue("groupname").isReadOnly());
        assertFalse(((GroupUser)maintained).getMboValue("userid").isReadOnly());
        MboRemote notMaintained = group("SGLOCK").getMboSet("GROUPUSER").add();
        assertTrue(((GroupUser)notMaintained).getMboValue("userid").isReadOnly());

        // The MAXADMIN user's membership in the MAXADMIN group is expected to exist already.
        MboRemote saved = SignatureTestData.saved("GROUPUSER", "groupname = 'MAXADMIN' and userid = 'MAXADMIN'").getMbo(0);
        assertTrue(((GroupUser)saved).getMboValue("groupname").isReadOnly());
        assertTrue(((GroupUser)saved).getMboValue("userid").isReadOnly());
    }

    @Test
    public void aUsersNewMembershipIsSavedAndItsGroupsAreReadAgain() throws Exception
    {
        SignatureTestData.user("SGMEMBER");
        MboRemote user = SignatureTestData.saved("MAXUSER", "userid = 'SGMEMBER'").getMbo(0);
        // The new user belongs to no group yet, so the hierarchy starts empty.
        assertEquals(0, user.getMboSet("PROFILEHIERARCHY").count());
        user.getMboSet("GROUPUSER").add().setValue("groupname", "EVERYONE");
        // Saving through the user's own set saves the membership with it and re-reads the user's
        // groups.
        user.getThisMboSet().save();
        assertEquals("EVERYONE", user.getMboSet("PROFILEHIERARCHY").getMbo(0).getString("groupname"));
    }

    @Test
    public void aMembershipInAGroupThatMayInsertUsersGivesReassignRights() throws Exception
    {
        SignatureTestData.group("SGINSERT", null);
        SignatureTestData.user("SGINSERTER");
        // The USER INSERT right on SGINSERT, plus one reassign grant for that group, set up the
        // case.
        SignatureTestData.exec("insert into applicationauth (groupname, app, optionname) values ('SGINSERT', 'USER', 'INSERT')");
        SignatureTestData.exec("insert into grpreassignauth (groupname, userid) values ('SGINSERT', 'MAXADMIN')");
        MboRemote group = group("SGINSERT");
        group.getMboSet("GROUPUSER").add().setValue("userid", "SGINSERTER");
        group.getThisMboSet().save();
        MboSetRemote rights = SignatureTestData.saved("GRPREASSIGNAUTH", "userid = 'SGINSERTER'");
        // The new member is expected to get one reassign row per group; the empty where clause
        // counts all groups.
        assertEquals(SignatureTestData.saved("MAXGROUP", "").count(), rights.count());
    }

    @Test
    public void deletesNeedReassignRightsKeepTheEveryoneGroupAndStayWithinASiteAdminsSites() throws Exception
    {
        SignatureTestData.user("SGDEL");
        SignatureTestData.group("SGNORIGHT", null);
        SignatureTestData.group("SGMAIN", "MAINSITE");
        SignatureTestData.group("SGEAST", "EASTSITE");
        // SGDEL belongs directly to all four groups, and each delete case picks one of them.
        for (String g : new String[] {"EVERYONE", "SGNORIGHT", "SGMAIN", "SGEAST"})
            SignatureTestData.member(g, "SGDEL");
        String[][] refused = {{"EVERYONE", "cannotDeleteFromEveryone"}, {"SGNORIGHT", "noGrpReassignAuth"}};
        // The user is read again for each case, so each refused delete starts from freshly read
        // memberships.
        for (String[] c : refused)
            assertRefused(member(SignatureTestData.saved("MAXUSER", "userid = 'SGDEL'").getMbo(0), c[0]), c[1]);

        // A site administrator of EASTSITE may take the user out of SGEAST only.
        SignatureTestData.user("SGSITEADM");
        // SGEASTADM authorizes EASTSITE only, and that site limit is the one applied to SGSITEADM.
        SignatureTestData.group("SGEASTADM", "EASTSITE");
        SignatureTestData.member("SGEASTADM", "SGSITEADM");
        // SGSITEADM gets reassign rights on both groups, so the only ground left for refusing
        // SGMAIN is its site.
        SignatureTestData.exec("insert into grpreassignauth (groupname, userid) values ('SGMAIN', 'SGSITEADM'), ('SGEAST', 'SGSITEADM')");
        // The set is opened as SGSITEADM, so the delete rules run for that user and not the
        // default one.
        MboSetRemote users = MboTestSupport.server().getMboSet("MAXUSER", new UserInfo("SGSITEADM", "sgsiteadm", null, "EN"));
        users.setWhere("userid = 'SGDEL'");
        assertRefused(member(users.getMbo(0), "SGMAIN"), "SiteAdminRestriction");
        MboRemote east = member(users.getMbo(0), "SGEAST");
        east.delete();
        assertTrue(east.toBeDeleted());
    }

    /**
     * Walks the user's memberships until getMbo returns null, returning the one in the named
     * group. An AssertionError naming the group is thrown when there is none.
     */
    private static MboRemote member(MboRemote user, String groupname) throws Exception
    {
        MboSetRemote memberships = user.getMboSet("GROUPUSER");
        MboRemote membership;
        for (int i = 0; (membership = memberships.getMbo(i)) != null; i++)
        {
            if (membership.getString("groupname").equals(groupname))
                return membership;
        }
        throw new AssertionError(groupname);
    }

    /**
     * A refused delete must throw the given key and leave the membership unmarked for deletion.
     */
    private static void assertRefused(MboRemote membership, String errorKey) throws Exception
    {
        try
        {
            membership.delete();
            fail(errorKey);
        }
        catch (MXApplicationException e)
        {
            assertEquals(errorKey, e.getErrorKey());
            assertFalse(membership.toBeDeleted());
        }
    }
}
