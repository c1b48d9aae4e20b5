/*
 * Checks what setting an operating location does to a new asset of site S1. A location of another
 * site is refused. An accepted one clears the bin, zeroes the inventory cost and locks the bin.
 * The location list leaves out both the decommissioned location and the other site's.
 */
package psdi.app.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;

public class FldAssetLocationTest
{
    @Test
    public void anOperatingLocationTakesNoBinOrCostAndOnlyLocationsOfTheSiteInUseAreListed() throws Exception
    {
        MboSetRemote locations = MboTestSupport.getMboSet("LOCATIONS");
        // Three operating-type locations: OP1 in use at S1, OLD1 decommissioned at S1, and OP2 at
        // S2. Of these, the list is expected to hold only OP1.
        String[][] rows = {{"OP1", "S1", "OPERATING"}, {"OLD1", "S1", "DECOMMISSIONED"}, {"OP2", "S2", "OPERATING"}};
        for (String[] row : rows)
        {
            MboRemote loc = locations.add();
            loc.setValue("location", row[0]);
            loc.setValue("siteid", row[1]);
            loc.setValue("status", row[2]);
            loc.setValue("type", "OPERATING");
        }
        locations.save();
        MboRemote asset = MboTestSupport.getMboSet("ASSET").add();
        asset.setValue("assetnum", "LOC1");
        asset.setValue("siteid", "S1");
        // Bin and cost are set before the location so the test can see the location clear them.
        asset.setValue("binnum", "B1");
        asset.setValue("invcost", 5.0D);
        try
        {
            // OP2 belongs to S2 while the asset is at S1, so invalidlocation is expected.
            asset.setValue("location", "OP2");
            fail("a location of another site was taken");
        }
        catch (MXApplicationException e)
        {
            assertEquals("invalidlocation", e.getErrorKey());
        }
        asset.setValue("location", "OP1");
        assertTrue(asset.isNull("binnum"));
        assertEquals(0.0D, asset.getDouble("invcost"), 0.0D);
        assertTrue(asset.getMboValueData("binnum").isReadOnly());

        MboSetRemote list = asset.getList("location");
        assertEquals(1, list.count());
        assertEquals("OP1", list.getMbo(0).getString("location"));
    }
}
