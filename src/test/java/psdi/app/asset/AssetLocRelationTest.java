/*
 * Tests relations started from an asset's ASSETLOCRELATION set. An asset side locks out a location
 * on the same side and takes the asset's units and feature-based measures. The relation type must
 * be usable with assets, and it decides whether the relation is a linear reference.
 */
package psdi.app.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;

public class AssetLocRelationTest
{
    /**
     * Adds a relation under the asset and sets site S1 before any other field is set.
     */
    private static MboRemote newRelation(String assetnum) throws Exception
    {
        MboRemote rel = AssetTestData.readAsset(assetnum).getMboSet("ASSETLOCRELATION").add();
        rel.setValue("siteid", "S1");
        return rel;
    }

    @Test
    public void anAssetSideTakesTheAssetsUnitsAndReferencePointsAndExcludesItsLocation() throws Exception
    {
        AssetTestData.asset("LR1", true);
        long km5 = AssetTestData.feature("LR1", "POST", "KM5", 5, 5);
        MboRemote rel = newRelation("LR1");
        rel.setValue("sourcelocation", "L1");
        rel.setValue("sourceassetnum", "LR1");
        // Setting the source asset clears the location set just before it and makes that field
        // read-only.
        assertTrue(rel.isNull("sourcelocation"));
        assertTrue(rel.getMboValueData("sourcelocation").isReadOnly());
        // The base unit M comes from the source asset.
        assertEquals("M", rel.getString("sourcebasemeasureunitid"));

        rel.setValue("sourcestartoffset", 2.0D);
        rel.setValue("sourcestartfeaturelabel", "KM5");
        assertEquals(km5, rel.getLong("sourcestartassetfeatureid"));
        // The label resolves to feature KM5 at measure 5, plus the offset of 2, giving 7.
        assertEquals(7.0D, rel.getDouble("sourcestartmeasure"), 0.0001D);

        // the same asset as target clears the source, which frees its location
        rel.setValue("targetassetnum", "LR1");
        assertTrue(rel.isNull("sourceassetnum"));
        assertFalse(rel.getMboValueData("sourcelocation").isReadOnly());
        // The target is now an asset, so the target location is locked in turn.
        assertTrue(rel.getMboValueData("targetlocation").isReadOnly());
    }

    @Test
    public void theRelationTypeMustSuitAssetsAndGivesItsLinearReference() throws Exception
    {
        // LOCONLY can only be used with locations, while FEEDS can be used with assets and is a
        // linear reference.
        MboSetRemote relations = MboTestSupport.getMboSet("RELATION");
        MboRemote locOnly = relations.add();
        locOnly.setValue("relationnum", "LOCONLY");
        locOnly.setValue("usewith", "LOCATION");
        MboRemote assetRel = relations.add();
        assetRel.setValue("relationnum", "FEEDS");
        assetRel.setValue("usewith", "ASSET");
        assetRel.setValue("islinearref", true);
        relations.save();
        AssetTestData.asset("LR2", false);
        AssetTestData.asset("LR3", false);
        MboRemote rel = newRelation("LR2");
        rel.setValue("sourceassetnum", "LR2");
        rel.setValue("targetassetnum", "LR3");

        MboSetRemote list = rel.getList("relationnum");
        list.setQbe("relationnum", "=LOCONLY");
        // The value list for a relation between two assets leaves out the location-only type.
        assertTrue(list.isEmpty());
        try
        {
            // Setting the type directly is refused as well, with relationnotforobject.
            rel.setValue("relationnum", "LOCONLY");
            fail("a relation for locations joined two assets");
        }
        catch (MXApplicationException e)
        {
            assertEquals("relationnotforobject", e.getErrorKey());
        }
        rel.setValue("relationnum", "FEEDS");
        // Choosing FEEDS copies its linear-reference flag onto the relation, and the source start
        // measure then becomes read-only.
        assertTrue(rel.getBoolean("islinearref"));
        assertTrue(rel.getMboValueData("sourcestartmeasure").isReadOnly());
        rel.getThisMboSet().save();
    }
}
