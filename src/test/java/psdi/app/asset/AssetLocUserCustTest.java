/*
 * Checks the save rules for the user and custodian rows of an asset. A new row takes the asset's
 * site S1. A save is refused until the person is marked user or custodian and one row is primary,
 * and a saved row is expected to show its will-be flags set.
 */
package psdi.app.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;

public class AssetLocUserCustTest
{
    private static void refused(MboSetRemote set, String key) throws Exception
    {
        try
        {
            // Saves from the owner asset's own set rather than from the child set. Only
            // MXApplicationException is caught and checked for the key, so any other exception or
            // a successful save fails the test.
            set.getOwner().getThisMboSet().save();
            fail("saved without " + key);
        }
        catch (MXApplicationException e)
        {
            assertEquals(key, e.getErrorKey());
        }
    }

    @Test
    public void theUsersOfAnAssetHaveOnePrimaryEachAUserOrCustodian() throws Exception
    {
        AssetTestData.asset("UC1", false);
        MboSetRemote users = AssetTestData.readAsset("UC1").getMboSet("ASSETUSERCUST");
        MboRemote user = users.add();
        assertEquals("S1", user.getString("siteid"));
        user.setValue("personid", "JOE");
        user.setValue("assetnum", "UC1");
        refused(users, "neitherusernorcustodian");
        user.setValue("isuser", true);
        refused(users, "exactlyOnePrimaryAllowed");
        user.setValue("isprimary", true);
        users.getOwner().getThisMboSet().save();
        assertTrue(user.getBoolean("willbeuser"));
        assertTrue(user.getBoolean("willbeprimary"));
    }
}
