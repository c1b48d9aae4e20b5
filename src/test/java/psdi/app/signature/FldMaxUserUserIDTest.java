/*
 * Tests what setting a new user's userid does. It fills personid and loginid, and on save it makes
 * an active person and an EVERYONE membership. It refuses an id already in use, with its own key
 * when the holder is deleted. An existing person is linked only when that person is active. An
 * interactive user is asked before a person is made. An MEA transaction skips both the person and
 * the group, and memberships the record already has are kept. Seed rows come from
 * SignatureTestData, and results are read back with its saved query.
 */
package psdi.app.signature;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.app.person.PersonRemote;
import psdi.dm.util.DMUtil;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.security.UserInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXApplicationYesNoCancelException;

public class FldMaxUserUserIDTest
{
    @Test
    public void aNewUserGetsAnActivePersonItsLoginIdAndTheEveryoneGroup() throws Exception
    {
        MboSetRemote users = MboTestSupport.getMboSet("MAXUSER");
        MboRemote user = users.add();
        user.setValue("userid", "sgnew1");
        // The id is typed in lower case but appears upper case in both personid and loginid.
        assertEquals("SGNEW1", user.getString("personid"));
        assertEquals("SGNEW1", user.getString("loginid"));
        users.save();
        assertTrue(((PersonRemote)SignatureTestData.saved("PERSON", "personid = 'SGNEW1'").getMbo(0)).isActive());
        assertEquals("EVERYONE", SignatureTestData.saved("GROUPUSER", "userid = 'SGNEW1'").getMbo(0).getString("groupname"));
    }

    @Test
    public void aTakenUserIdIsRefusedAndADeletedOneSaysSo() throws Exception
    {
        // Inserted directly with status DELETED so that this id counts as taken by a deleted user.
        SignatureTestData.exec("insert into maxuser (maxuserid, userid, loginid, status) values (9201, 'SGGONE', 'sggone', 'DELETED')");
        MboRemote user = MboTestSupport.getMboSet("MAXUSER").add();
        // Each pair is an id and the error key expected for it: MAXADMIN as a live user, SGGONE as
        // a deleted one.
        String[][] cases = {{"MAXADMIN", "userAlreadyExists"}, {"SGGONE", "userAlreadyExistsDeleted"}};
        for (String[] c : cases)
        {
            try
            {
                user.setValue("userid", c[0]);
                fail(c[0]);
            }
            catch (MXApplicationException e)
            {
                assertEquals(c[1], e.getErrorKey());
            }
        }
        // Neither refused id stays on the record.
        assertTrue(user.isNull("userid"));
    }

    @Test
    public void anExistingPersonIsLinkedOnlyWhenActive() throws Exception
    {
        SignatureTestData.exec("insert into person (personid, status) values ('SGACT', 'ACTIVE'), ('SGINACT', 'INACTIVE')");
        MboSetRemote users = MboTestSupport.getMboSet("MAXUSER");
        MboRemote active = users.add();
        active.setValue("userid", "SGACT");
        MboRemote inactive = users.add();
        inactive.setValue("userid", "SGINACT");
        assertEquals("SGACT", active.getString("personid"));
        // The inactive person is not linked, and personid stays empty.
        assertTrue(inactive.isNull("personid"));
        // Linking the existing active person leaves no person record to save.
        assertTrue(!active.getMboSet("PERSON").toBeSaved());
    }

    @Test
    public void anInteractiveUserIsAskedAndNoPersonIsMadeOnNo() throws Exception
    {
        UserInfo ui = new UserInfo("MAXADMIN", "sgasker", "MAXADMIN", "EN");
        // Being interactive makes setting the userid throw a yes/no/cancel question instead of
        // deciding on its own.
        ui.setInteractive(true);
        MboRemote user = MboTestSupport.server().getMboSet("MAXUSER", ui).add();
        try
        {
            user.setValue("userid", "SGASK");
            fail();
        }
        catch (MXApplicationYesNoCancelException e)
        {
            assertEquals("CreateNewPersonQuestion", e.getErrorKey());
            // Posting NO records the answer, so repeating the same setValue goes ahead without
            // making a person.
            e.postUserInput(MboTestSupport.server(), MXApplicationYesNoCancelException.NO, ui);
        }
        user.setValue("userid", "SGASK");
        assertTrue(user.isNull("personid"));
        // The EVERYONE membership is still added when the answer is no.
        assertEquals(1, user.getMboSet("GROUPUSER").count());
    }

    @Test
    public void inAnMEATransactionNoPersonAndNoGroupIsAdded() throws Exception
    {
        // The MEA flag is switched off in the finally block so that it cannot leak into later
        // tests.
        DMUtil.setMEATransaction(true);
        try
        {
            MboRemote user = MboTestSupport.getMboSet("MAXUSER").add();
            user.setValue("userid", "SGMEA");
            assertTrue(user.isNull("personid"));
            assertEquals("SGMEA", user.getString("loginid"));
            assertTrue(user.getMboSet("GROUPUSER").isEmpty());
        }
        finally
        {
            DMUtil.setMEATransaction(false);
        }
    }

    @Test
    public void aDuplicatedUserKeepsTheMembershipsItBrings() throws Exception
    {
        MboRemote user = MboTestSupport.getMboSet("MAXUSER").add();
        // The membership is added before the userid is set, so it is already there when the id
        // rules run.
        user.getMboSet("GROUPUSER").add().setValue("groupname", "MAXADMIN");
        user.setValue("userid", "SGDUP");
        MboSetRemote groups = user.getMboSet("GROUPUSER");
        // No EVERYONE membership is added next to the one the user already carries.
        assertEquals(1, groups.count());
        assertEquals("MAXADMIN", groups.getMbo(0).getString("groupname"));
    }
}
