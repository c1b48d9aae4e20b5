/*
 * Tests the save rules of software suite components. A component added under a suite takes its
 * suite id. A low version above the high one is refused, as is the same software name twice in one
 * suite. In another suite, the same name clashes only where the version ranges overlap.
 */
package psdi.app.dpamsws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXException;

public class DPAMSWSuiteCompTest
{
    /**
     * Adds a suite with the id and returns its component set, so components added there belong to
     * it.
     */
    private static MboSetRemote suiteComponents(MboSetRemote suites, int suiteId) throws Exception
    {
        MboRemote suite = suites.add();
        suite.setValue("suiteid", suiteId);
        return suite.getMboSet("DPAMSWSUITECOMP");
    }

    private static MboRemote component(MboSetRemote comps, String name, String low, String high) throws Exception
    {
        MboRemote comp = comps.add();
        comp.setValue("softwarename", name);
        comp.setValue("requiredversionlow", low);
        comp.setValue("requiredversionhi", high);
        return comp;
    }

    private static void assertSaveRefused(MboSetRemote set, String key) throws Exception
    {
        try
        {
            set.save();
            fail("saved although " + key);
        }
        catch (MXException e)
        {
            assertEquals(key, e.getErrorKey());
        }
    }

    @Test
    public void componentTakesItsSuiteAndRefusesBadRangeAndSameNameInSuite() throws Exception
    {
        MboSetRemote suites = MboTestSupport.getMboSet("DPAMSWSUITE");
        MboSetRemote comps = suiteComponents(suites, 501);
        MboRemote first = component(comps, "DB2", "9.1", "9.7");
        assertEquals(501, first.getInt("suiteid"));
        MboRemote second = component(comps, "WAS", "2.0", "1.5");
        // WAS has a low of 2.0 above its high of 1.5, so the save is refused with
        // suiteVersionNValid.
        assertSaveRefused(suites, "suiteVersionNValid");
        second.setValue("softwarename", "DB2");
        second.setValue("requiredversionlow", "1.0");
        second.setValue("requiredversionhi", "2.0");
        // With a valid range, the second component is now a second DB2 in the same suite.
        assertSaveRefused(suites, "duplSWSComp");
        second.setValue("softwarename", "WAS");
        suites.save();
        MboSetRemote saved = MboTestSupport.getMboSet("DPAMSWSUITECOMP");
        saved.setWhere("suiteid = 501");
        assertEquals(2, saved.count());
    }

    @Test
    public void sameNameInOtherSuiteClashesOnlyWhenRangesOverlap() throws Exception
    {
        MboSetRemote suites = MboTestSupport.getMboSet("DPAMSWSUITE");
        component(suiteComponents(suites, 601), "TSM", "5.1", "5.7");
        suites.save();
        MboSetRemote others = MboTestSupport.getMboSet("DPAMSWSUITE");
        MboRemote comp = component(suiteComponents(others, 602), "TSM", "5.5", "6.0");
        // TSM 5.5 to 6.0 overlaps suite 601's 5.1 to 5.7.
        assertSaveRefused(others, "duplSWSComp");
        // Expected to clear 5.1 to 5.7. That holds only if 5.10 and 5.20 are read part by part as
        // above 5.7, not as the decimals 5.1 and 5.2.
        comp.setValue("requiredversionlow", "5.10");
        comp.setValue("requiredversionhi", "5.20");
        others.save();
    }
}
