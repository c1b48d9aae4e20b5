package psdi.mbo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXRequiredFieldException;

/**
 * The rules of the business-object runtime, on the ASSET object as the seed data joins it.
 */
public class MboSetTest implements MboConstants
{
    /**
     * Adds an asset at MAINSITE without saving it. The parent is set only when one is given.
     */
    private static MboRemote addAsset(MboSetRemote set, String assetnum, String parent) throws Exception
    {
        MboRemote asset = set.add();
        asset.setValue("assetnum", assetnum);
        asset.setValue("siteid", "MAINSITE");
        if (parent != null)
            asset.setValue("parent", parent);
        return asset;
    }

    private static MboSetRemote assets(String where) throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("ASSET");
        set.setWhere(where);
        return set;
    }

    @Test
    public void requiredFieldLeftEmptyRefusesTheWholeSave() throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("ASSET");
        addAsset(set, "RQ1", null);
        // A second row without its assetnum. The whole save must fail, and the valid RQ1 row must
        // not reach the database either.
        set.add().setValue("siteid", "MAINSITE");
        try
        {
            set.save();
            fail("saved a record without its assetnum");
        }
        catch (MXRequiredFieldException e)
        {
        }
        assertTrue(assets("assetnum = 'RQ1'").isEmpty());
    }

    @Test
    public void readOnlyValueRefusesASetUnlessAccessIsNotChecked() throws Exception
    {
        MboRemote asset = addAsset(MboTestSupport.getMboSet("ASSET"), "RO1", null);
        // The field flag makes only description read-only, and NOACCESSCHECK passes over it.
        asset.setFieldFlag("description", READONLY, true);
        try
        {
            asset.setValue("description", "changed");
            fail("set a read-only value");
        }
        catch (MXAccessException e)
        {
        }
        asset.setValue("description", "changed", NOACCESSCHECK);
        assertEquals("changed", asset.getString("description"));
        // With the field flag cleared, the flag on the record alone must still refuse the set.
        asset.setFieldFlag("description", READONLY, false);
        asset.setFlag(READONLY, true);
        try
        {
            asset.setValue("description", "again");
            fail("set a value of a read-only record");
        }
        catch (MXAccessException e)
        {
        }
    }

    @Test
    public void valuesAreConvertedAndCheckedForTheirType() throws Exception
    {
        MboRemote asset = addAsset(MboTestSupport.getMboSet("ASSET"), "ty1", null);
        // The assetnum is stored in upper case.
        assertEquals("TY1", asset.getString("assetnum"));
        try
        {
            // An 18-character value is refused, and the value set before stays.
            asset.setValue("assetnum", "LONGER-THAN-TWELVE");
            fail("took a value longer than the attribute");
        }
        catch (MXApplicationException e)
        {
            assertEquals("TY1", asset.getString("assetnum"));
        }
        try
        {
            asset.setValue("invcost", "many");
            fail("took a word for a number");
        }
        catch (MXApplicationException e)
        {
        }
    }

    @Test
    public void relationshipReturnsTheChildRowsItsWhereClauseNames() throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("ASSET");
        addAsset(set, "RP1", null);
        addAsset(set, "RC1", "RP1");
        addAsset(set, "RC2", "RP1");
        // RC3 names a parent the set never adds, so it must not count among the children of RP1.
        addAsset(set, "RC3", "RP2");
        set.save();
        MboSetRemote parent = assets("assetnum = 'RP1'");
        MboSetRemote children = parent.getMbo(0).getMboSet("ASSETCHILDREN");
        assertEquals(2, children.count());
        children.setOrderBy("assetnum desc");
        // reset runs the query again so the new order applies.
        children.reset();
        assertEquals("RC2", children.getMbo(0).getString("assetnum"));
    }

    @Test
    public void deletedRowIsGoneAfterSaveAndUndeletedRowStays() throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("ASSET");
        addAsset(set, "DL1", null);
        addAsset(set, "DL2", null);
        set.save();
        MboSetRemote saved = assets("assetnum like 'DL%'");
        // The order makes getMbo(0) DL1 and getMbo(1) DL2.
        saved.setOrderBy("assetnum");
        saved.getMbo(0).delete();
        saved.getMbo(1).delete();
        saved.getMbo(1).undelete();
        // After the undelete only DL1 is marked, and COUNT_AFTERSAVE counts the rows that will
        // remain after the save.
        assertEquals(1, saved.count(MboSet.COUNT_AFTERSAVE));
        saved.save();
        assertEquals(1, saved.count());
        MboSetRemote again = assets("assetnum like 'DL%'");
        assertEquals("DL2", again.getMbo(0).getString("assetnum"));
        assertEquals(1, again.count());
    }

    @Test
    public void queryByExampleMatchesPartOrAllOfAValueOrOfARelatedOne() throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("ASSET");
        addAsset(set, "QB1", null);
        addAsset(set, "QB12", null);
        set.save();
        MboSetRemote found = MboTestSupport.getMboSet("ASSET");
        found.setQbe("assetnum", "qb1");
        // Without an operator the value matches part of a value and in any case: qb1 finds both
        // QB1 and QB12. The = operator asks for the whole value.
        assertEquals(2, found.count());
        found.setQbe("assetnum", "=QB1");
        // reset runs the query again with the changed value.
        found.reset();
        assertEquals(1, found.count());
        addAsset(set, "QB2", "QB12");
        set.save();
        MboSetRemote parents = MboTestSupport.getMboSet("ASSET");
        // The condition goes through the relationship, so it finds the asset whose children
        // include QB2, its parent QB12.
        parents.setQbe("assetchildren.assetnum", "=QB2");
        assertEquals("QB12", parents.getMbo(0).getString("assetnum"));
        assertEquals(1, parents.count());
    }
}
