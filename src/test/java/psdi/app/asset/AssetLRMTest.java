/*
 * Tests that an asset's base linear referencing method can't be deleted and has a read-only method
 * code, while a method that is neither base nor default can be marked for deletion.
 */
package psdi.app.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;

public class AssetLRMTest
{
    @Test
    public void theBaseMethodOfAnAssetWithOthersStaysAndAnUnusedOtherGoes() throws Exception
    {
        AssetTestData.asset("LRM1", true);
        // Rows are inserted directly: KM is base and default, MILE neither.
        AssetTestData.exec("insert into assetlrm (assetlrmid, assetnum, siteid, lrm, isbaselrm, isdefaultlrm) values (next value for maxseq, 'LRM1', 'S1', 'KM', 1, 1)");
        AssetTestData.exec("insert into assetlrm (assetlrmid, assetnum, siteid, lrm, isbaselrm, isdefaultlrm) values (next value for maxseq, 'LRM1', 'S1', 'MILE', 0, 0)");
        MboSetRemote lrms = AssetTestData.readAsset("LRM1").getMboSet("ASSETLRM");
        // Sorting by lrm puts KM at index 0 and MILE at index 1.
        lrms.setOrderBy("lrm");
        MboRemote km = lrms.getMbo(0);
        assertTrue(km.getMboValueData("lrm").isReadOnly());
        try
        {
            km.delete();
            fail("the base method was deleted");
        }
        catch (MXApplicationException e)
        {
            assertEquals("nodelete_isBase", e.getErrorKey());
        }
        MboRemote mile = lrms.getMbo(1);
        // delete only marks the row; nothing is saved, so toBeDeleted is the check.
        mile.delete();
        assertTrue(mile.toBeDeleted());
    }
}
