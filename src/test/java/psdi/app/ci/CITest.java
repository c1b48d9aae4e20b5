/*
 * Tests the targets of a configuration item. A location or an asset set on a CI clears and locks
 * the other targets, and clearing it unlocks them. A location or asset already used by a saved CI
 * of the same site is refused. The file also checks the criteria the location service gives by
 * name.
 */
package psdi.app.ci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.app.location.LocationServiceRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXException;

public class CITest
{
    /**
     * An unsaved CI at BEDFORD.
     */
    private static MboRemote newCI(MboSetRemote cis, String cinum) throws Exception
    {
        MboRemote ci = cis.add();
        ci.setValue("cinum", cinum);
        ci.setValue("assetlocsiteid", "BEDFORD");
        return ci;
    }

    /**
     * Passes only when setting the attribute throws MXException with the given key.
     */
    private static void assertRefused(MboRemote ci, String attribute, String value, String key) throws Exception
    {
        try
        {
            ci.setValue(attribute, value);
            fail(value + " accepted");
        }
        catch (MXException e)
        {
            assertEquals(key, e.getErrorKey());
        }
    }

    @Test
    public void locationLocksOtherTargetsAndMayStandBehindOneCIOnly() throws Exception
    {
        MboSetRemote cis = MboTestSupport.getMboSet("CI");
        MboRemote ci = newCI(cis, "CI-LOC-1");
        // A service is set first so the test can see the location clear it.
        ci.setValue("service", "x", 11L);
        ci.setValue("location", "BR300");
        assertTrue(ci.isNull("service"));
        for (String locked : new String[] {"assetnum", "itemnum", "itemsetid", "service", "servicegroup"})
            assertTrue(locked, ci.getMboValueData(locked).isReadOnly());
        cis.save();

        MboRemote other = newCI(cis, "CI-LOC-2");
        // BR300 is taken by the saved CI at BEDFORD, so a second BEDFORD CI is refused. Once the
        // site is NASHUA, the same location is accepted.
        assertRefused(other, "location", "BR300", "locationNotUnique");
        other.setValue("assetlocsiteid", "NASHUA");
        other.setValue("location", "BR300");

        // Clearing the location unlocks the asset number again.
        ci.setValueNull("location");
        assertFalse(ci.getMboValueData("assetnum").isReadOnly());
    }

    @Test
    public void assetFillsSiteLocationAndPersonAndLocksOtherTargets() throws Exception
    {
        MboSetRemote assets = MboTestSupport.getMboSet("ASSET");
        // Saves an asset at BEDFORD of EAGLENA in BR400 with WILSON as primary user. The CI is
        // expected to copy these values.
        MboRemote asset = assets.add();
        asset.setValue("assetnum", "CIA1", 11L);
        asset.setValue("siteid", "BEDFORD", 11L);
        asset.setValue("orgid", "EAGLENA", 11L);
        asset.setValue("location", "BR400", 11L);
        MboRemote user = asset.getMboSet("PRIMARYASSETUSERCUST").add();
        user.setValue("assetnum", "CIA1", 11L);
        user.setValue("siteid", "BEDFORD", 11L);
        user.setValue("personid", "WILSON", 11L);
        user.setValue("isprimary", true, 11L);
        user.setValue("isuser", true, 11L);
        assets.save();

        MboSetRemote cis = MboTestSupport.getMboSet("CI");
        MboRemote ci = cis.add();
        ci.setValue("cinum", "CI-ASSET-1");
        // An item number is set first so the test can see the asset clear it.
        ci.setValue("itemnum", "PUMP", 11L);
        ci.setValue("assetnum", "CIA1");
        assertEquals("BEDFORD", ci.getString("assetlocsiteid"));
        assertEquals("EAGLENA", ci.getString("assetlocorgid"));
        assertEquals("BR400", ci.getString("cilocation"));
        assertEquals("WILSON", ci.getString("personid"));
        assertTrue(ci.isNull("itemnum"));
        assertTrue(ci.getMboValueData("cilocation").isReadOnly());
        assertTrue(ci.getMboValueData("location").isReadOnly());
        cis.save();

        // A second CI naming the same asset is refused.
        assertRefused(newCI(cis, "CI-ASSET-2"), "assetnum", "CIA1", "assetNotUnique");
        ci.setValueNull("assetnum");
        assertFalse(ci.getMboValueData("cilocation").isReadOnly());
    }

    @Test
    public void locationServiceNamesCriteriaOfALocationType() throws Exception
    {
        LocationServiceRemote locations = (LocationServiceRemote)MboTestSupport.server().lookup("LOCATION");
        // crosssiteoperating gives operating types with no site clause. STOREROOM adds a siteid
        // bind variable. An unknown name throws invalidcriteria.
        assertEquals("type in ('OPERATING')", locations.getCriteria("crosssiteoperating"));
        assertEquals("type in ('STOREROOM') and siteid = :siteid", locations.getCriteria("STOREROOM"));
        try
        {
            locations.getCriteria("NOSUCHTYPE");
            fail("criteria of an unknown type");
        }
        catch (MXException e)
        {
            assertEquals("invalidcriteria", e.getErrorKey());
        }
    }
}
