/*
 * Sets up a continuous KM meter and a linear asset from 0 to 100 with two point features, then
 * attaches the meter to the asset. The new asset meter is expected to take the meter's unit, ASSET
 * as roll-down source and the asset's 0 to 100 range, and to offer a list of reference points.
 */
package psdi.app.asset;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;

public class AssetMeterTest
{
    @Test
    public void aContinuousMeterOnALinearAssetCoversTheAssetAndListsItsReferencePoints() throws Exception
    {
        MboSetRemote meters = MboTestSupport.getMboSet("METER");
        MboRemote odometer = meters.add();
        odometer.setValue("metername", "ODO");
        odometer.setValue("metertype", "CONTINUOUS");
        odometer.setValue("measureunitid", "KM");
        meters.save();
        AssetTestData.asset("AM1", true);
        long km40 = AssetTestData.feature("AM1", "POST", "KM40", 40, 40);
        long km140 = AssetTestData.feature("AM1", "POST", "KM140", 140, 140);
        AssetTestData.exec("update assetfeature set islinearref = 1 where assetfeatureid in (?, ?)", km40, km140);

        MboRemote meter = AssetTestData.readAsset("AM1").getMboSet("ASSETMETER").add();
        meter.setValue("assetnum", "AM1");
        meter.setValue("siteid", "S1");
        meter.setValue("metername", "ODO");
        assertEquals("KM", meter.getString("measureunitid"));
        assertEquals("ASSET", meter.getString("rolldownsource"));
        assertEquals(0.0D, meter.getDouble("startmeasure"), 0.0001D);
        assertEquals(100.0D, meter.getDouble("endmeasure"), 0.0001D);

        // The update flags both features, at 40 and 140, as linear references, yet only KM40 is
        // expected in the list. KM40's measure of 40 falls inside the asset's 0 to 100, and
        // KM140's does not.
        MboSetRemote points = meter.getList("startfeaturelabel");
        assertEquals(1, points.count());
        assertEquals("KM40", points.getMbo(0).getString("label"));
    }
}
