/*
 * Checks how an issue line is split across bins. The inventory's default bin is B2, and the
 * balances are B1 4, B2 5 and B3 9; a line for 7 from B2 is then saved. The split set shows one
 * record carrying the from-bin's balance of 5. autoSplitRecordSet takes 5 from B2 and the
 * remaining 2 from B1, and the saved split records sum to 7. Lowering one split so the total falls
 * below the line's quantity makes validateSplitLines fail.
 */
package psdi.app.inventory.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.app.inventory.InvUseLineSetTest;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;

public class SplitUseLineSetTest
{
	/**
	 * Adds an unsaved balance row for item SPI1 in S1 and the given bin; the caller saves the set.
	 */
	private static void balance(MboSetRemote bals, String bin, double curbal) throws Exception
	{
		MboRemote bal = bals.add();
		bal.setValue("itemnum", "SPI1");
		bal.setValue("itemsetid", "SET1");
		bal.setValue("location", "S1");
		bal.setValue("siteid", "SITE1");
		bal.setValue("binnum", bin);
		bal.setValue("curbal", curbal);
	}

	@Test
	public void lineTakesTheDefaultBinFirstThenTheOthersAndBecomesSplitRecords() throws Exception
	{
		MboSetRemote invs = MboTestSupport.getMboSet("INVENTORY");
		MboRemote inv = invs.add();
		inv.setValue("itemnum", "SPI1");
		inv.setValue("itemsetid", "SET1");
		inv.setValue("location", "S1");
		inv.setValue("siteid", "SITE1");
		inv.setValue("binnum", "B2");
		invs.save();
		MboSetRemote bals = MboTestSupport.getMboSet("INVBALANCES");
		balance(bals, "B1", 4);
		balance(bals, "B2", 5);
		balance(bals, "B3", 9);
		bals.save();

		MboSetRemote uses = MboTestSupport.getMboSet("INVUSE");
		MboRemote use = InvUseLineSetTest.invUse(uses, "SP1", "ISSUE");
		MboRemote line = use.getMboSet("INVUSELINE").add();
		line.setValue("usetype", "ISSUE", 1L);
		line.setValue("itemnum", "SPI1");
		line.setValue("itemsetid", "SET1");
		line.setValue("fromstoreloc", "S1");
		line.setValue("frombin", "B2");
		line.setValue("quantity", 7.0, 1L);
		uses.save();

		SplitUseLineSet splits = (SplitUseLineSet)use.getMboSet("SPLITUSELINE");
		splits.setSplitUseLineSet();
		assertEquals(1, splits.count());
		// The split record shows the 5 on hand in B2, the line's from-bin.
		assertEquals(5.0, splits.getMbo(0).getDouble("curbal"), 0.0);
		splits.autoSplitRecordSet();
		MboSetRemote lineSplits = splits.getMbo(0).getMboSet("LINESPLIT");
		assertEquals(2, lineSplits.count());
		assertEquals("B2", lineSplits.getMbo(0).getString("frombin"));
		assertEquals(5.0, lineSplits.getMbo(0).getDouble("quantity"), 0.0);
		assertEquals("B1", lineSplits.getMbo(1).getString("frombin"));
		// B2 gives its 5 and B1 the remaining 2; only two split lines exist, so B3 is not drawn
		// on.
		assertEquals(2.0, lineSplits.getMbo(1).getDouble("quantity"), 0.0);
		splits.validateSplitLines();
		splits.addInvUseLineSplitRecords();
		uses.save();
		MboSetRemote saved = MboTestSupport.getMboSet("INVUSELINESPLIT");
		saved.setWhere("invusenum = 'SP1'");
		assertEquals(7.0, saved.sum("quantity"), 0.0);

		// 5 + 1 is less than the line's 7, so validation refuses the splits.
		lineSplits.getMbo(1).setValue("quantity", 1.0);
		try
		{
			splits.validateSplitLines();
			fail();
		}
		catch (MXApplicationException e)
		{
			assertEquals("splitQtylessthanOrg", e.getErrorKey());
		}
	}
}
