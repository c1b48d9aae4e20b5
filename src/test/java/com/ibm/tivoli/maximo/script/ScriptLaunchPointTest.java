/*
 * Tests automation scripts run through launch points on ORGANIZATION. The helpers save a script
 * with its variables, then a launch point with its binding overrides, and reload the script cache.
 * Each test then adds, changes or deletes organizations and checks what the script set or refused.
 * After every test, all scripts, variables, launch points and overrides are deleted and the cache
 * is reloaded, so no test runs another test's scripts.
 */
package com.ibm.tivoli.maximo.script;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;

public class ScriptLaunchPointTest
{
    /**
     * Adds an active script with its variables, each {name, IN/OUT/INOUT, binding type, binding,
     * literal type}.
     */
    private static void script(String name, String source, String[]... vars) throws Exception
    {
        MboSetRemote scripts = MboTestSupport.getMboSet("AUTOSCRIPT");
        MboRemote script = scripts.add();
        script.setValue("autoscript", name);
        script.setValue("source", source);
        script.setValue("active", true);
        // Variables are added through the unsaved script's AUTOSCRIPTVARS relationship, so the
        // single save at the end writes the script and its variables together.
        MboSetRemote varSet = script.getMboSet("AUTOSCRIPTVARS");
        for (String[] var : vars)
        {
            MboRemote v = varSet.add();
            v.setValue("autoscript", name);
            v.setValue("varname", var[0]);
            v.setValue("vartype", var[1]);
            v.setValue("varbindingtype", var[2]);
            v.setValue("varbindingvalue", var[3]);
            // The fifth entry is set as given; these tests pass null for every variable that is
            // not a literal.
            v.setValue("literaldatatype", var[4]);
        }
        scripts.save();
    }

    /**
     * Adds an active launch point, with the bindings it overrides ({varname, binding}), and
     * reloads the script cache as a change of the scripts does.
     */
    private static void launchPoint(String name, String script, String type, String attribute, int events, String[]... overrides) throws Exception
    {
        MboSetRemote lps = MboTestSupport.getMboSet("SCRIPTLAUNCHPOINT");
        MboRemote lp = lps.add();
        lp.setValue("launchpointname", name);
        lp.setValue("autoscript", script);
        lp.setValue("launchpointtype", type);
        // Every launch point here is on ORGANIZATION, the object the tests add, change and delete.
        lp.setValue("objectname", "ORGANIZATION");
        lp.setValue("attributename", attribute);
        // The events are one number of flags, such as ScriptLaunchPointInfo.ADD; the attribute
        // launch point passes 0.
        lp.setValue("objectevent", events);
        lp.setValue("active", true);
        for (String[] override : overrides)
        {
            // An override names a script variable and replaces only its binding value. For
            // example, {"lit", "2"} turns the literal 40 into 2.
            MboRemote v = lp.getMboSet("LAUNCHPOINTVARS").add();
            v.setValue("launchpointname", name);
            v.setValue("varname", override[0]);
            v.setValue("varbindingvalue", override[1]);
        }
        lps.save();
        // A saved launch point has no effect until the SCRIPT cache is reloaded, so this helper
        // always reloads it.
        MboTestSupport.server().reloadMaximoCache("SCRIPT", null, true);
    }

    private static MboRemote addOrg(MboSetRemote orgs, String orgId) throws Exception
    {
        MboRemote org = orgs.add();
        org.setValue("orgid", orgId);
        return org;
    }

    private static String savedItemSet(String orgId) throws Exception
    {
        MboSetRemote orgs = MboTestSupport.getMboSet("ORGANIZATION");
        // A fresh set is queried, so the value read is what was saved, not what the test's own set
        // still holds.
        orgs.setWhere("orgid = '" + orgId + "'");
        return orgs.getMbo(0).getString("itemsetid");
    }

    @After
    public void removeScripts() throws Exception
    {
        // Overrides and variables are cleared along with their parents, so the next test's names
        // can be added again.
        for (String object : new String[] {"AUTOSCRIPT", "AUTOSCRIPTVARS", "SCRIPTLAUNCHPOINT", "LAUNCHPOINTVARS"})
        {
            MboSetRemote set = MboTestSupport.getMboSet(object);
            set.deleteAll();
            set.save();
        }
        MboTestSupport.server().reloadMaximoCache("SCRIPT", null, true);
    }

    @Test
    public void objectLaunchPointChangeIsSavedOnlyOnItsEventsAndWhileActive() throws Exception
    {
        // The INOUT variable bound to ITEMSETID lets the script overwrite the attribute. On the
        // add event it becomes SCRSET, and the save writes it.
        script("TSTADD", "if (event == 'add') itemsetid = 'SCRSET';", new String[] {"itemsetid", "INOUT", "ATTRIBUTE", "ITEMSETID", null});
        launchPoint("TSTADDLP", "TSTADD", "OBJECT", null, ScriptLaunchPointInfo.ADD);
        MboSetRemote orgs = MboTestSupport.getMboSet("ORGANIZATION");
        MboRemote org = addOrg(orgs, "SCR1");
        orgs.save();
        assertEquals("SCRSET", savedItemSet("SCR1"));

        // The launch point does not listen on updates.
        org.setValue("itemsetid", "OTHER");
        orgs.save();
        assertEquals("OTHER", savedItemSet("SCR1"));

        // Once the script is inactive and the cache reloaded, it no longer runs.
        MboSetRemote scripts = MboTestSupport.getMboSet("AUTOSCRIPT");
        // AUTOSCRIPT holds only TSTADD here, because the @After method empties it between tests.
        scripts.getMbo(0).setValue("active", false);
        scripts.save();
        MboTestSupport.server().reloadMaximoCache("SCRIPT", null, true);
        addOrg(orgs, "SCR2");
        orgs.save();
        // With the script inactive, the new organization keeps an empty item set.
        assertEquals("", savedItemSet("SCR2"));
    }

    @Test
    public void attributeLaunchPointRefusesAValueThroughErrorKey() throws Exception
    {
        // The script declares no variables, yet it reads the attribute's new value and its
        // previous value under these two names.
        script("TSTVAL", "if (itemsetid == 'BAD' && itemsetid_previous == 'GOOD') { errorgroup = 'script'; errorkey = 'badset'; }");
        launchPoint("TSTVALLP", "TSTVAL", "ATTRIBUTE", "ITEMSETID", 0);
        MboRemote org = addOrg(MboTestSupport.getMboSet("ORGANIZATION"), "SCR3");
        org.setValue("itemsetid", "GOOD");
        try
        {
            // Setting errorgroup and errorkey makes this setValue throw with that key, and the
            // attribute keeps GOOD.
            org.setValue("itemsetid", "BAD");
            fail("the script let BAD through");
        }
        catch (MXApplicationException e)
        {
            assertEquals("badset", e.getErrorKey());
        }
        assertEquals("GOOD", org.getString("itemsetid"));
    }

    @Test
    public void launchPointBindsLiteralsPropertiesAndSystemVariablesWithItsOverrides() throws Exception
    {
        // With the override, lit is 2, so lang + (lit + 1) gives the base language followed by 3.
        // The parentheses matter: without them the result would be EN21. If mxe.name is not
        // MXServer, the result is NOPROP.
        script("TSTINIT", "itemsetid = (prop == 'MXServer' ? lang + (lit + 1) : 'NOPROP');",
            new String[] {"lit", "IN", "LITERAL", "40", "INTEGER"},
            new String[] {"prop", "IN", "SYSPROP", "mxe.name", null},
            new String[] {"lang", "IN", "MAXVAR", "BASELANGUAGE", null},
            new String[] {"itemsetid", "OUT", "ATTRIBUTE", "ITEMSETID", null});
        // The INIT event runs as soon as the organization is added, so the value is checked before
        // any save.
        launchPoint("TSTINITLP", "TSTINIT", "OBJECT", null, ScriptLaunchPointInfo.INIT, new String[] {"lit", "2"});
        MboRemote org = addOrg(MboTestSupport.getMboSet("ORGANIZATION"), "SCR4");
        assertEquals("EN3", org.getString("itemsetid"));
    }

    @Test
    public void scriptErrorsReachTheCaller() throws Exception
    {
        // A source that does not parse fails the add with key scripterror, and the exception's
        // first parameter names the script.
        script("TSTERR", "this is not javascript");
        launchPoint("TSTERRLP", "TSTERR", "OBJECT", null, ScriptLaunchPointInfo.INIT);
        try
        {
            addOrg(MboTestSupport.getMboSet("ORGANIZATION"), "SCR5");
            fail("the script's error was lost");
        }
        catch (MXApplicationException e)
        {
            assertEquals("scripterror", e.getErrorKey());
            assertEquals("TSTERR", e.getParameters()[0]);
        }
    }

    @Test
    public void deleteLaunchPointCanStopTheDelete() throws Exception
    {
        // The deletion is refused only when the set is saved, not by the earlier delete call.
        script("TSTDEL", "if (event == 'delete') { errorgroup = 'script'; errorkey = 'nodelete'; }");
        launchPoint("TSTDELLP", "TSTDEL", "OBJECT", null, ScriptLaunchPointInfo.DELETE);
        MboSetRemote orgs = MboTestSupport.getMboSet("ORGANIZATION");
        MboRemote org = addOrg(orgs, "SCR6");
        orgs.save();
        org.delete();
        try
        {
            orgs.save();
            fail("the delete went through");
        }
        catch (MXApplicationException e)
        {
            assertEquals("nodelete", e.getErrorKey());
        }
        // A new query that counts 1 shows that the row is still stored after the refused save.
        MboSetRemote again = MboTestSupport.getMboSet("ORGANIZATION");
        again.setWhere("orgid = 'SCR6'");
        assertEquals(1, again.count());
    }
}
