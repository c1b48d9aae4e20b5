/*
 * Tests specifications added under an asset feature. The first test checks that a specification
 * takes its keys from the owning feature and that each saved value leaves a history row. The
 * second checks that a measure must fall within the asset and is converted to base units. Both
 * tests set up a point feature type, an asset and one feature first.
 */
package psdi.app.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;

public class AssetFeatureSpecTest
{
    /**
     * Returns the first feature row of the asset as read by AssetTestData.readAsset.
     */
    private static MboRemote feature(String assetnum) throws Exception
    {
        return AssetTestData.readAsset(assetnum).getMboSet("ASSETFEATURE").getMbo(0);
    }

    /**
     * Saves a FEATURE row of type POINT, so specifications on it end where they start, as checked
     * in the last assertion of the file.
     */
    private static void pointFeature(String feature) throws Exception
    {
        MboSetRemote features = MboTestSupport.getMboSet("FEATURE");
        MboRemote point = features.add();
        point.setValue("feature", feature);
        point.setValue("featuretype", "POINT");
        features.save();
    }

    @Test
    public void aSpecificationTakesItsFeaturesKeysAndKeepsAHistoryOfItsValues() throws Exception
    {
        pointFeature("VALVE");
        AssetTestData.asset("FS1", false);
        AssetTestData.feature("FS1", "VALVE", "V1", 0, 0);
        MboRemote af = feature("FS1");
        // Adding through the feature's relationship fills assetnum, feature and refobjectname from
        // the owner. The first specification gets display sequence 1.
        MboRemote spec = af.getMboSet("ASSETFEATURESPEC").add();
        assertEquals("FS1", spec.getString("assetnum"));
        assertEquals("VALVE", spec.getString("feature"));
        assertEquals("ASSETFEATURE", spec.getString("refobjectname"));
        assertEquals(1, spec.getInt("displaysequence"));
        spec.setValue("assetattrid", "SIZE");
        spec.setValue("alnvalue", "DN50");
        // Saves the asset set that owns the feature, so the new specification is written along
        // with it.
        af.getThisMboSet().getOwner().getThisMboSet().save();

        // The second save leaves two history rows for this specification, and only the current one
        // has no removed date.
        spec.setValue("alnvalue", "DN80");
        af.getThisMboSet().getOwner().getThisMboSet().save();
        MboSetRemote hist = MboTestSupport.getMboSet("ASSETFEASPECHIST");
        hist.setWhere("assetfeaturespecid = " + spec.getLong("assetfeaturespecid"));
        assertEquals(2, hist.count());
        hist.setWhere("assetfeaturespecid = " + spec.getLong("assetfeaturespecid") + " and removeddate is null");
        hist.reset();
        assertEquals(1, hist.count());
        assertEquals("VALVE", hist.getMbo(0).getString("feature"));
    }

    @Test
    public void aMeasureMustLieOnTheAssetAndGivesItsBaseMeasureAndAPointsEnd() throws Exception
    {
        pointFeature("HYDRANT");
        AssetTestData.asset("FS2", true);
        AssetTestData.feature("FS2", "HYDRANT", "H1", 10, 10);
        // One foot converts to 0.3048 m, which is used for the base measure below.
        AssetTestData.exec("insert into conversion (frommeasureunit, tomeasureunit, conversion) values ('FT', 'M', 0.3048)");
        MboRemote spec = feature("FS2").getMboSet("ASSETFEATURESPEC").add();
        spec.setValue("startmeasureunitid", "FT", 11L);
        try
        {
            // 150 ft lies beyond the asset, so the value is refused with the bound-violation key.
            spec.setValue("startmeasure", 150.0D);
            fail("a measure beyond the asset was taken");
        }
        catch (MXApplicationException e)
        {
            assertEquals("assetfeatspec_measboundviolation", e.getErrorKey());
        }
        spec.setValue("startmeasure", 20.0D);
        // 20 ft × 0.3048 = 6.096 m. The end measure copies the start because the feature is a
        // point.
        assertEquals(6.096D, spec.getDouble("startbasemeasure"), 0.0001D);
        assertEquals(20.0D, spec.getDouble("endmeasure"), 0.0001D);
    }
}
