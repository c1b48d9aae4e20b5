/*
 * Checks the WHEREUSED set of an inventory record. A row added there takes its owner's item set
 * and newrow A. After it is linked to a saved spare part and deleted, it shows newrow D, and
 * saving the inventory leaves no spare part for the item.
 */
package psdi.app.inventory.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;

public class WhereUsedTest
{
	@Test
	public void newRowsAreFlaggedAndDeletedRowsRemoveTheirSparePart() throws Exception
	{
		MboSetRemote parts = MboTestSupport.getMboSet("SPAREPART");
		MboRemote part = parts.add();
		part.setValue("itemnum", "WUI1");
		part.setValue("itemsetid", "SET1");
		part.setValue("assetnum", "WUA1");
		part.setValue("siteid", "SITE1");
		parts.save();
		MboSetRemote invs = MboTestSupport.getMboSet("INVENTORY");
		MboRemote inv = invs.add();
		inv.setValue("itemnum", "WUI1");
		inv.setValue("itemsetid", "SET1");
		inv.setValue("location", "S1");
		inv.setValue("siteid", "SITE1");

		MboSetRemote used = inv.getMboSet("WHEREUSED");
		MboRemote added = used.add();
		assertEquals("SET1", added.getString("itemsetid"));
		assertEquals("A", added.getString("newrow"));
		added.setValue("assetnum", "WUA1");
		added.setValue("siteid", "SITE1");
		added.setValue("sparepartid", part.getLong("sparepartid"));
		// The row carries the saved spare part's id, so this delete is what removes that spare
		// part when invs is saved.
		added.delete();
		assertEquals("D", added.getString("newrow"));
		invs.save();
		MboSetRemote left = MboTestSupport.getMboSet("SPAREPART");
		left.setWhere("itemnum = 'WUI1'");
		assertTrue(left.isEmpty());
	}
}
