/*
 * Checks how a rotating asset is set on the lines of a MIXED usage. A rotating item RI1 and its
 * asset RA1, kept in storeroom S1 bin RB1, are saved first. An issue line from S1 that names RA1
 * takes the asset's bin as its from-bin. A return line naming the same asset is refused, since it
 * is tied to no issue.
 */
package psdi.app.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;

public class FldInvUseLineRotAssetnumTest
{
	@Test
	public void rotatingAssetIsIssuedFromItsStoreroomAndReturnedOnlyAgainstAnIssue() throws Exception
	{
		MboSetRemote items = MboTestSupport.getMboSet("ITEM");
		MboRemote item = items.add();
		item.setValue("itemnum", "RI1");
		item.setValue("itemsetid", "SET1");
		item.setValue("rotating", true);
		items.save();
		MboSetRemote assets = MboTestSupport.getMboSet("ASSET");
		MboRemote asset = assets.add();
		asset.setValue("assetnum", "RA1", 11L);
		asset.setValue("siteid", "SITE1", 11L);
		asset.setValue("itemnum", "RI1", 11L);
		asset.setValue("itemsetid", "SET1", 11L);
		asset.setValue("location", "S1", 11L);
		asset.setValue("binnum", "RB1", 11L);
		assets.save();

		MboSetRemote lines = InvUseLineSetTest.invUse(MboTestSupport.getMboSet("INVUSE"), "R1", "MIXED").getMboSet("INVUSELINE");
		MboRemote issue = lines.add();
		issue.setValue("usetype", "ISSUE");
		issue.setValue("itemnum", "RI1");
		issue.setValue("itemsetid", "SET1");
		issue.setValue("fromstoreloc", "S1");
		issue.setValue("rotassetnum", "RA1");
		// frombin was never set on the line; RB1 comes from the asset record.
		assertEquals("RB1", issue.getString("frombin"));

		MboRemote ret = lines.add();
		ret.setValue("usetype", "RETURN");
		ret.setValue("itemnum", "RI1");
		ret.setValue("itemsetid", "SET1");
		// The return line has no issue behind it, so SelRotItemsToReturn is expected.
		try
		{
			ret.setValue("rotassetnum", "RA1");
			fail();
		}
		catch (MXApplicationException e)
		{
			assertEquals("SelRotItemsToReturn", e.getErrorKey());
		}
	}
}
