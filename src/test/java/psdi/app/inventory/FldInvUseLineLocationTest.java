/*
 * Checks the location field of an issue line. An operating location fills the debit account and
 * clears the asset number set earlier. The field refuses a decommissioned location, a storeroom
 * for a rotating item, and a location where the item's inventory is obsolete. Its list keeps only
 * same-site locations where the item may be used. UseLineTestData builds the fixtures, and
 * assertRefused expects the given error key.
 */
package psdi.app.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static psdi.app.inventory.UseLineTestData.assertRefused;
import static psdi.app.inventory.UseLineTestData.issueLine;
import static psdi.app.inventory.UseLineTestData.item;
import static psdi.app.inventory.UseLineTestData.location;
import static psdi.app.inventory.UseLineTestData.save;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;

public class FldInvUseLineLocationTest
{
	@Test
	public void locationChargesItsAccountClearsOtherAssetsAndMayNotBeDecommissioned() throws Exception
	{
		item("R1LIITEM", false, "ACTIVE");
		location("R1LOP", "MAINSITE", "OPERATING", "OPERATING", "GL-OP");
		location("R1LDEC", "MAINSITE", "OPERATING", "DECOMMISSIONED", null);
		MboRemote line = issueLine("R1LI1", "R1LIITEM");
		line.setValue("assetnum", "R1NOTTHERE", 11L);
		line.setValue("location", "R1LOP");
		// The debit account comes from the GL account given to R1LOP, GL-OP.
		assertEquals("GL-OP", line.getString("gldebitacct"));
		assertTrue(line.isNull("assetnum"));
		// The fourth location argument is the status, so R1LDEC is decommissioned.
		assertRefused(line, "location", "R1LDEC", "NotValidStoreOtherLoc");
	}

	@Test
	public void rotatingItemMayNotGoToAStoreNorAnyItemToUnusableInventory() throws Exception
	{
		item("R1LIROT", true, "ACTIVE");
		item("R1LIOBS", false, "ACTIVE");
		location("R1LST", "MAINSITE", "STOREROOM", "OPERATING", null);
		location("R1LOP2", "MAINSITE", "OPERATING", "OPERATING", null);
		// The item's inventory at R1LOP2 is OBSOLETE, which makes that location unusable for it.
		save("INVENTORY", "itemnum", "R1LIOBS", "itemsetid", "SET1", "location", "R1LOP2", "siteid", "MAINSITE", "status", "OBSOLETE");
		assertRefused(issueLine("R1LI2", "R1LIROT"), "location", "R1LST", "rotItemIssueToStore");
		MboRemote line = issueLine("R1LI3", "R1LIOBS");
		// The line gets a storeroom to issue from before the obsolete location is tried.
		line.setValue("fromstoreloc", "R1LST", 11L);
		assertRefused(line, "location", "R1LOP2", "ActionNotAllowedInvalidStatus");
	}

	@Test
	public void issueListHoldsTheDestinationSitesLocationsWhereTheItemMayBeUsed() throws Exception
	{
		item("R1LILST", false, "ACTIVE");
		location("R1LL1", "MAINSITE", "OPERATING", "OPERATING", null);
		location("R1LL2", "MAINSITE", "OPERATING", "OPERATING", null);
		location("R1LL3", "EASTSITE", "OPERATING", "OPERATING", null);
		// The OBSOLETE inventory is what keeps R1LL2 off the list.
		save("INVENTORY", "itemnum", "R1LILST", "itemsetid", "SET1", "location", "R1LL2", "siteid", "MAINSITE", "status", "OBSOLETE");
		MboSetRemote list = issueLine("R1LI4", "R1LILST").getList("location");
		Set<String> listed = new HashSet<String>();
		for (int i = 0; list.getMbo(i) != null; i++)
			listed.add(list.getMbo(i).getString("location"));
		assertTrue(listed.contains("R1LL1"));
		assertFalse(listed.contains("R1LL2"));
		// R1LL3 is left out because it is on EASTSITE rather than MAINSITE.
		assertFalse(listed.contains("R1LL3"));
	}
}
