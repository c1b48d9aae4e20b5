/*
 * Checks the base general-ledger account layout, which is the GLCONFIGURE rows with no orgid. Save
 * refuses a bad layout and closes gaps in glorder. Save also widens the GL attributes and
 * invalidates the presentation cache. A layout holds at most twenty fields. The tests then cover
 * per-organization copies of the layout: an interactive replacement that needs a YES answer, and
 * is refused once accounts exist. Last, activating component values offers their accounts for
 * activation, one choice each. Each check builds sets through MboTestSupport and reads the results
 * back through new queries.
 */
package psdi.app.financial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.app.appsetup.PresentationCache;
import psdi.mbo.MaximoCache;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.server.MXServer;
import psdi.util.MXApplicationYesNoCancelException;
import psdi.util.MXException;

public class GLConfigureSetTest
{
    /**
     * Ordering by glorder makes the last Mbo the last field of the account, which the length tests
     * rely on.
     */
    private static GLConfigureSet base() throws Exception
    {
        GLConfigureSet set = (GLConfigureSet)MboTestSupport.getMboSet("GLCONFIGURE");
        set.setWhere("orgid is null");
        set.setOrderBy("glorder");
        return set;
    }

    /**
     * An order below zero leaves glorder unset, and a null delimiter leaves delimiter unset, so
     * the refusal cases can omit either.
     */
    private static MboRemote field(MboSetRemote set, String name, int order, int length, String delimiter) throws Exception
    {
        MboRemote mbo = set.addAtEnd();
        mbo.setValue("glaccountfield", name);
        if (order >= 0)
            mbo.setValue("glorder", order);
        mbo.setValue("gllength", length);
        if (delimiter != null)
            mbo.setValue("delimiter", delimiter);
        return mbo;
    }

    /**
     * Returns the error key, plus ":" and the first parameter when there is one, for example
     * "duplicateGLConfigureData:Component". The AssertionError from fail is not an MXException, so
     * a save that succeeds still fails the test. The return after fail only satisfies the
     * compiler.
     */
    private static String refusal(MboSetRemote set) throws Exception
    {
        try
        {
            set.save();
            fail("saved");
            return null;
        }
        catch (MXException e)
        {
            Object[] p = e.getParameters();
            return e.getErrorKey() + (p != null && p.length > 0 ? ":" + p[0] : "");
        }
    }

    private static MboRemote org(String orgId) throws Exception
    {
        MboSetRemote orgs = MboTestSupport.getMboSet("ORGANIZATION");
        orgs.setWhere("orgid = '" + orgId + "'");
        return orgs.getMbo(0);
    }

    /**
     * Values are read as name and value pairs. An odd count throws ArrayIndexOutOfBoundsException
     * on the last name.
     */
    private static MboRemote add(String object, String... values) throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet(object);
        MboRemote mbo = set.addAtEnd();
        for (int i = 0; i < values.length; i += 2)
            mbo.setValue(values[i], values[i + 1]);
        set.save();
        return mbo;
    }

    @Test
    public void aBadLayoutIsRefusedOnSave() throws Exception
    {
        // Each case starts from a fresh base set, so a row refused in one case is not carried into
        // the next.
        GLConfigureSet set = base();
        // With no glorder the error key is null and its parameter names the Order field.
        field(set, "NOORDER", -1, 2, "-");
        assertEquals("null:Order", refusal(set));
        set = base();
        field(set, "ACCOUNT", 8, 2, "-");
        assertEquals("duplicateGLConfigureData:Component", refusal(set));
        set = base();
        // A field marked mandatory is refused as not required-capable, even though its delimiter
        // is also missing.
        field(set, "REQ", 8, 2, null).setValue("mandatory", true);
        assertEquals("ComponentNotRequired", refusal(set));
        set = base();
        // PHASE is appended below without this refusal once the previous last field has a
        // delimiter. So the missing delimiter reported here belongs to the field ahead of LAST.
        field(set, "LAST", 9, 2, null);
        assertEquals("null:Delimiter", refusal(set));
        set = base();
        // Deleting every field is refused, because a layout needs at least one component.
        set.deleteAll();
        assertEquals("NeedGLComp", refusal(set));
        // None of the refused saves reached the database, so the seeded fields are still there.
        assertTrue(base().count() >= 3);
    }

    @Test
    public void gapsCloseTheGLLengthReachesTheConfigurationAndTheCacheReloads() throws Exception
    {
        // Component values and accounts are emptied first, so nothing that already uses the layout
        // can block the save.
        for (String object : new String[] {"GLCOMPONENTS", "CHARTOFACCOUNTS"})
        {
            MboSetRemote set = MboTestSupport.getMboSet(object);
            set.deleteAll();
            set.save();
        }
        MXServer server = MboTestSupport.server();
        // The current MAXIMODD cache is swapped for a fresh one whose invalidation flag can be
        // read. The finally block puts the old one back; if there was none, the test cache stays
        // registered.
        MaximoCache before = server.getFromMaximoCache("MAXIMODD");
        PresentationCache cache = new PresentationCache();
        server.addToMaximoCache("MAXIMODD", cache);
        try
        {
            GLConfigureSet set = base();
            int length = set.getGLMaxtypeLength();
            // The field that is last now needs a delimiter before another field follows it.
            set.getMbo(set.count() - 1).setValue("delimiter", ".");
            // Order 17 leaves a gap. After the save PHASE is renumbered to count minus one; with
            // 10 fields in the layout, for example, it gets glorder 9.
            field(set, "PHASE", 17, 2, null);
            set.save();
            assertTrue(cache.presentationsInvalid());
            set = base();
            MboRemote last = set.getMbo(set.count() - 1);
            assertEquals("PHASE", last.getString("glaccountfield"));
            assertEquals(set.count() - 1, last.getInt("glorder"));
            // The added length is 2 for PHASE plus 1 for the delimiter now after the old last
            // field.
            assertEquals(length + 3, set.getGLMaxtypeLength());
            MboSetRemote attributes = MboTestSupport.getMboSet("MAXATTRIBUTECFG");
            attributes.setWhere("attributename in ('GLACCOUNT', 'COMPVALUE')");
            attributes.setOrderBy("attributename");
            // COMPVALUE sorts before GLACCOUNT, so row 0 is COMPVALUE at 20 and row 1 is GLACCOUNT
            // at the new total length.
            assertEquals(20, attributes.getMbo(0).getInt("length"));
            assertEquals(length + 3, attributes.getMbo(1).getInt("length"));
        }
        finally
        {
            if (before != null)
                server.addToMaximoCache("MAXIMODD", before);
        }
    }

    @Test
    public void aLayoutTakesAtMostTwentyFields() throws Exception
    {
        GLConfigureSet set = base();
        // Fills the base layout to twenty fields; the twenty-first add throws with the key
        // "method".
        while (set.count() < 20)
            set.addAtEnd();
        try
        {
            set.addAtEnd();
            fail("added");
        }
        catch (MXException e)
        {
            assertEquals("method", e.getErrorKey());
        }
    }

    @Test
    public void anOrganizationGetsTheBaseLayoutAndReplacesItOnlyWhenTheUserAgrees() throws Exception
    {
        int baseCount = base().count();
        MboRemote org = org("GLORG1");
        GLConfigureSet set = (GLConfigureSet)org.getMboSet("GLCONFIGURE");
        // Copies each base field into the organization's set. The save goes through the
        // organization's set, which owns the relationship.
        set.createOrgGLConfigure(org);
        org.getThisMboSet().save();
        MboSetRemote copy = base().getGLConfigureForOrg("GLORG1");
        assertEquals(baseCount, copy.count());
        assertEquals("GLORG1", copy.getMbo(0).getString("orgid"));
        // The first id is kept, so the replacement can be told apart by its new ids.
        long firstId = copy.getMbo(0).getLong("glconfigureid");

        MXServer server = MboTestSupport.server();
        org = org("GLORG1");
        set = (GLConfigureSet)org.getMboSet("GLCONFIGURE");
        // An interactive user turns the replacement into a yes/no/cancel question instead of
        // carrying it out.
        set.getUserInfo().setInteractive(true);
        set.moveFirst();
        try
        {
            set.deleteGLconfiguration();
            fail("not asked");
        }
        catch (MXApplicationYesNoCancelException e)
        {
            assertEquals("deleteglconfigure", e.getErrorKey());
        }
        // The answer is posted under GLConfigureId, so the repeated call finds it and replaces the
        // copy with a fresh one of the same size.
        server.postUserInput("GLConfigureId", MXApplicationYesNoCancelException.YES, set.getUserInfo());
        set.deleteGLconfiguration();
        org.getThisMboSet().save();
        copy = base().getGLConfigureForOrg("GLORG1");
        assertEquals(baseCount, copy.count());
        assertFalse(copy.getMbo(0).getLong("glconfigureid") == firstId);

        // Once an account of the organization exists, the replacement is refused even with YES
        // already posted.
        add("CHARTOFACCOUNTS", "glaccount", "1000-100-100", "orgid", "GLORG1");
        org = org("GLORG1");
        set = (GLConfigureSet)org.getMboSet("GLCONFIGURE");
        set.getUserInfo().setInteractive(true);
        set.moveFirst();
        server.postUserInput("GLConfigureId", MXApplicationYesNoCancelException.YES, set.getUserInfo());
        try
        {
            set.deleteGLconfiguration();
            fail("replaced");
        }
        catch (MXException e)
        {
            assertEquals("cannotdelete_existsinchrtacct", e.getErrorKey());
        }
        finally
        {
            // Clearing the posted answer keeps it from reaching later questions asked on the same
            // user info.
            server.clearUserInput(set.getUserInfo());
        }
    }

    @Test
    public void activatedComponentsActivateTheirAccountsWhereTheUserChoosesSo() throws Exception
    {
        MboRemote org = org("GLORG2");
        ((GLConfigureSet)org.getMboSet("GLCONFIGURE")).createOrgGLConfigure(org);
        org.getThisMboSet().save();
        // Both values belong to field glorder 1 and appear as the middle segment of one account
        // each.
        add("GLCOMPONENTS", "glorder", "1", "compvalue", "110", "orgid", "GLORG2");
        add("GLCOMPONENTS", "glorder", "1", "compvalue", "220", "orgid", "GLORG2");
        add("CHARTOFACCOUNTS", "glaccount", "6000-110-300", "orgid", "GLORG2");
        add("CHARTOFACCOUNTS", "glaccount", "6000-220-300", "orgid", "GLORG2");

        org = org("GLORG2");
        GLConfigureSet set = (GLConfigureSet)org.getMboSet("GLCONFIGURE");
        MboRemote dept = null;
        // The loop body is empty: it only advances until the field with glorder 1 is found. If no
        // such field exists, dept is null and the next line fails.
        for (int i = 0; (dept = set.getMbo(i)) != null && dept.getInt("glorder") != 1; i++)
            ;
        MboSetRemote components = dept.getMboSet("GLCOMPONENTS");
        components.getMbo(0).setValue("active", true);
        components.getMbo(1).setValue("active", true);
        // Returns true when the activations produce accounts to offer; the offer holds one row per
        // account.
        assertTrue(set.processActiveChanges(org));
        MboSetRemote choices = set.getAcctToActivateSet();
        assertEquals(2, choices.count());
        for (int i = 0; i < 2; i++)
            choices.getMbo(i).setValue("activate", choices.getMbo(i).getString("value").equals("110"));
        set.activateChanges();
        org.getThisMboSet().save();

        MboSetRemote accounts = MboTestSupport.getMboSet("CHARTOFACCOUNTS");
        accounts.setWhere("orgid = 'GLORG2'");
        accounts.setOrderBy("glaccount");
        // Ordered by account, 6000-110-300 comes first and is active, while 6000-220-300 stays
        // inactive.
        assertTrue(accounts.getMbo(0).getBoolean("active"));
        assertFalse(accounts.getMbo(1).getBoolean("active"));
        MboSetRemote saved = MboTestSupport.getMboSet("GLCOMPONENTS");
        saved.setWhere("orgid = 'GLORG2' and active = 1");
        // Both component values are saved active, whatever was chosen for their accounts.
        assertEquals(2, saved.count());
        // After the save, a freshly read organization has no pending activations.
        assertFalse(set.processActiveChanges(org("GLORG2")));
    }
}
