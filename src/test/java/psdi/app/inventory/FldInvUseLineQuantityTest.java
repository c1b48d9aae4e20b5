/*
 * Checks the quantity rules of an issue line drawn from a bin holding 5. Zero, negative and
 * larger-than-on-hand quantities are each refused with their own error key, and an accepted
 * quantity prices the line at quantity times unit cost.
 */
package psdi.app.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;

public class FldInvUseLineQuantityTest
{
	/**
	 * Passes only when setting the quantity throws MXApplicationException with the expected key; a
	 * quantity that is taken fails the test.
	 */
	private static void refused(MboRemote line, double qty, String key) throws Exception
	{
		try
		{
			line.setValue("quantity", qty);
			fail("quantity " + qty + " was taken");
		}
		catch (MXApplicationException e)
		{
			assertEquals(key, e.getErrorKey());
		}
	}

	@Test
	public void quantityIsPositiveWithinTheBinAndPricesTheLine() throws Exception
	{
		MboSetRemote bals = MboTestSupport.getMboSet("INVBALANCES");
		MboRemote bal = bals.add();
		bal.setValue("itemnum", "QI1");
		bal.setValue("itemsetid", "SET1");
		bal.setValue("location", "S1");
		bal.setValue("siteid", "SITE1");
		bal.setValue("binnum", "B1");
		// This balance of 5 is the ceiling, so a quantity of 6 is refused as a negative balance.
		bal.setValue("curbal", 5.0);
		bals.save();

		MboRemote line = InvUseLineSetTest.invUse(MboTestSupport.getMboSet("INVUSE"), "Q1", "ISSUE").getMboSet("INVUSELINE").add();
		line.setValue("usetype", "ISSUE");
		line.setValue("itemnum", "QI1");
		line.setValue("itemsetid", "SET1");
		line.setValue("fromstoreloc", "S1");
		line.setValue("frombin", "B1");
		line.setValue("unitcost", 12.5);
		refused(line, 0, "matusetransZeroQuantity");
		refused(line, -1, "negValueNotAllowed");
		refused(line, 6, "negativeBalance");
		line.setValue("quantity", 3.0);
		// 3 times the unit cost of 12.5 gives 37.5, and the same figure appears in both linecost
		// and displaylinecost.
		assertEquals(37.5, line.getDouble("linecost"), 0.0);
		assertEquals(37.5, line.getDouble("displaylinecost"), 0.0);
	}
}
