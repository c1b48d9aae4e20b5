/*
 * Tests what setting the item number on a new MAINSITE asset does. Items and their MAINORG records
 * are inserted straight into the database, then set on an unsaved asset. The tests check the
 * fields copied from item, organization and account defaults. They check the refusal of an item
 * that is not rotating or has no organization record. They also check that moving between two
 * items of one class leaves two specification rows.
 */
package psdi.app.asset;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXException;

public class FldAssetItemnumTest
{
    /**
     * An item of SET1, kept by condition where it has no class, with its MAINORG record.
     */
    private static void item(String itemnum, boolean rotating, String itemtype, String classstructureid) throws Exception
    {
        // conditionenabled is 1 only when no class is given, so a classed item gets 0. The
        // description is the item number plus " item", which the first test reads back.
        AssetTestData.exec("insert into item (itemid, itemnum, itemsetid, description, rotating, conditionenabled, status, itemtype,"
            + " classstructureid, capitalized) values (next value for maxseq, ?, 'SET1', ?, ?, ?, 'ACTIVE', ?, ?, 0)",
            itemnum, itemnum + " item", rotating ? 1 : 0, classstructureid == null ? 1 : 0, itemtype, classstructureid);
        // The toolrate of 12.5 and controlacc CTL-T are expected to reach the asset's toolrate and
        // toolcontrolaccount. An item without this row, such as R1AINOORG, is refused with
        // ActionNotAllowedInvalidStatus.
        AssetTestData.exec("insert into itemorginfo (itemorginfoid, itemnum, itemsetid, orgid, status, toolrate, glaccount, controlacc)"
            + " values (next value for maxseq, ?, 'SET1', 'MAINORG', 'ACTIVE', 12.5, 'GL-T', 'CTL-T')", itemnum);
    }

    /**
     * Gives an unsaved asset with site, org and item set filled. The item number is left for each
     * test to set.
     */
    private static MboRemote newAsset(MboSetRemote assets, String assetnum) throws Exception
    {
        MboRemote asset = assets.add();
        asset.setValue("assetnum", assetnum, 11L);
        asset.setValue("siteid", "MAINSITE", 11L);
        asset.setValue("orgid", "MAINORG", 11L);
        asset.setValue("itemsetid", "SET1", 11L);
        return asset;
    }

    /**
     * Passes only when setting the item number throws MXException with the given key.
     */
    private static void assertRefused(MboRemote asset, String itemnum, String key) throws Exception
    {
        try
        {
            asset.setValue("itemnum", itemnum);
            fail(itemnum + " accepted");
        }
        catch (MXException e)
        {
            assertEquals(key, e.getErrorKey());
        }
    }

    @Test
    public void rotatingItemFillsTheAssetFromItemAndOrganization() throws Exception
    {
        item("R1AITOOL", true, "TOOL", null);
        // Account default that the asset is expected to take as rotsuspacct SUSP-1.
        AssetTestData.exec("insert into accountdefaults (accountdefaultsid, dfltgroup, groupvalue, orgid, gldefault)"
            + " values (next value for maxseq, 'INVRELACC', 'ROTSUSPACCT', 'MAINORG', 'SUSP-1')");
        MboRemote asset = newAsset(MboTestSupport.getMboSet("ASSET"), "R1AI1");
        asset.setValue("itemnum", "R1AITOOL");
        assertEquals("TOOL", asset.getString("itemtype"));
        assertEquals("SUSP-1", asset.getString("rotsuspacct"));
        assertEquals("R1AITOOL item", asset.getString("description"));
        assertEquals(12.5D, asset.getDouble("toolrate"), 0.0D);
        assertEquals("CTL-T", asset.getString("toolcontrolaccount"));
        // The item has no class, so item() made it condition-enabled, and the asset's condition
        // code becomes required.
        assertTrue(asset.getMboValueData("conditioncode").isRequired());
        assertTrue(!asset.getMboValueData("toolrate").isReadOnly());
    }

    @Test
    public void onlyRotatingItemsUsableInTheOrganization() throws Exception
    {
        item("R1AIPART", false, "ITEM", null);
        AssetTestData.exec("insert into item (itemid, itemnum, itemsetid, rotating, conditionenabled, status)"
            + " values (next value for maxseq, 'R1AINOORG', 'SET1', 1, 0, 'ACTIVE')");
        MboRemote asset = newAsset(MboTestSupport.getMboSet("ASSET"), "R1AI2");
        // R1AIPART has an active MAINORG record but is not rotating, so it is refused as an
        // invalid rotating asset item.
        assertRefused(asset, "R1AIPART", "invalidRotAssetItem");
        assertRefused(asset, "R1AINOORG", "ActionNotAllowedInvalidStatus");
    }

    @Test
    public void anotherItemOfTheSameClassRegeneratesTheSpecifications() throws Exception
    {
        item("R1AIC1", true, "ITEM", "R1CLASS");
        item("R1AIC2", true, "ITEM", "R1CLASS");
        AssetTestData.exec("insert into classspec (classspecid, classstructureid, assetattrid) values (next value for maxseq, 'R1CLASS', 'SPEED')");
        AssetTestData.exec("insert into classspec (classspecid, classstructureid, assetattrid) values (next value for maxseq, 'R1CLASS', 'POWER')");
        MboRemote asset = newAsset(MboTestSupport.getMboSet("ASSET"), "R1AI3");
        asset.setValue("itemnum", "R1AIC1");
        assertEquals("R1CLASS", asset.getString("classstructureid"));
        assertTrue(asset.getMboValueData("classstructureid").isReadOnly());
        asset.setValue("itemnum", "R1AIC2");
        assertEquals(2, asset.getMboSet("ASSETSPECCLASS").count());
        asset.setValue("itemnum", "R1AIC1");
        // After moving to the other item of the same class and back, there are still two class
        // specifications, one per classspec row.
        assertEquals(2, asset.getMboSet("ASSETSPECCLASS").count());
        asset.getThisMboSet().save();
        // Counts the whole ASSETSPEC table less the rows of other assets, so the rows saved for
        // R1AI3 must come to exactly two.
        assertEquals(2, MboTestSupport.getMboSet("ASSETSPEC").count() - countOtherSpecs());
    }

    private static int countOtherSpecs() throws Exception
    {
        MboSetRemote specs = MboTestSupport.getMboSet("ASSETSPEC");
        specs.setWhere("assetnum <> 'R1AI3'");
        return specs.count();
    }
}
