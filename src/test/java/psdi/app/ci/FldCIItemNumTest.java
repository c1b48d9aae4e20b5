/*
 * Tests the item number field of a configuration item. An active item is taken, clears the asset
 * and locks the location. An obsolete or unknown item is refused, each with its own key. The list
 * fills the item set and offers a planning item but not an obsolete one.
 */
package psdi.app.ci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXException;

public class FldCIItemNumTest
{
    /**
     * Saves an item of SET1 with the given status through the ITEM set.
     */
    private static void item(String itemnum, String status) throws Exception
    {
        MboSetRemote items = MboTestSupport.getMboSet("ITEM");
        MboRemote item = items.add();
        item.setValue("itemnum", itemnum, 11L);
        item.setValue("itemsetid", "SET1", 11L);
        item.setValue("status", status, 11L);
        items.save();
    }

    private static void assertRefused(MboRemote ci, String itemnum, String key) throws Exception
    {
        try
        {
            ci.setValue("itemnum", itemnum);
            fail(itemnum + " accepted");
        }
        catch (MXException e)
        {
            assertEquals(key, e.getErrorKey());
        }
    }

    @Test
    public void itemLocksOtherTargetsAndMustBeUsable() throws Exception
    {
        item("R1CIA", "ACTIVE");
        item("R1CIO", "OBSOLETE");
        MboRemote ci = MboTestSupport.getMboSet("CI").add();
        ci.setValue("cinum", "R1CI1");
        ci.setValue("itemsetid", "SET1", 11L);
        // An asset number is set first so the test can see the item clear it.
        ci.setValue("assetnum", "R1ANY", 11L);
        ci.setValue("itemnum", "R1CIA");
        assertTrue(ci.isNull("assetnum"));
        assertTrue(ci.getMboValueData("location").isReadOnly());
        // Obsolete items are refused with ActionNotAllowedInvalidStatus, and item numbers with no
        // row with invaliditem.
        assertRefused(ci, "R1CIO", "ActionNotAllowedInvalidStatus");
        assertRefused(ci, "R1NOITEM", "invaliditem");
        ci.setValueNull("itemnum");
        assertFalse(ci.getMboValueData("location").isReadOnly());
    }

    @Test
    public void listTakesTheUsersItemSetAndUsableItems() throws Exception
    {
        item("R1CILA", "PLANNING");
        item("R1CILO", "OBSOLETE");
        MboRemote ci = MboTestSupport.getMboSet("CI").add();
        ci.setValue("cinum", "R1CI2");
        MboSetRemote list = ci.getList("itemnum");
        // Read after getList, which is expected to have filled the item set with SET1.
        assertEquals("SET1", ci.getString("itemsetid"));
        boolean usable = false;
        // Scans the whole list, failing on the obsolete item and noting whether the planning item
        // appears.
        for (int i = 0; list.getMbo(i) != null; i++)
        {
            assertFalse(list.getMbo(i).getString("itemnum").equals("R1CILO"));
            usable |= list.getMbo(i).getString("itemnum").equals("R1CILA");
        }
        assertTrue(usable);
    }
}
