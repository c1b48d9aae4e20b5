/*
 * Checks that an inspection line marked accepted or rejected updates its receipt through
 * shipRecChangeStatus. Two one-unit receipts are saved, and one is inspected as accepted and the
 * other as rejected. Rereading them shows the first with an accepted quantity of 1, and the second
 * with a reject quantity of 1 and status COMP.
 */
package psdi.app.inventory.virtual;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;

public class RotInspectionTest
{
	/**
	 * Adds an unsaved receipt of quantity 1 in SITE1 from SITE1; the test later finds it again by
	 * receiptref.
	 */
	private static MboRemote receipt(MboSetRemote receipts, long ref) throws Exception
	{
		MboRemote receipt = receipts.add();
		receipt.setValue("receiptref", ref);
		receipt.setValue("siteid", "SITE1");
		receipt.setValue("fromsiteid", "SITE1");
		receipt.setValue("quantity", 1.0);
		return receipt;
	}

	/**
	 * Adds an inspection line for the receipt id, sets the given boolean attribute (accepted or
	 * rejected) to true, and calls shipRecChangeStatus on it.
	 */
	private static void inspect(long matrectransid, String outcome) throws Exception
	{
		MboSetRemote lines = MboTestSupport.getMboSet("ROTINSPECTION");
		MboRemote line = lines.add();
		line.setValue("matrectransid", matrectransid);
		line.setValue(outcome, true);
		((RotInspection)line).shipRecChangeStatus(lines);
	}

	@Test
	public void acceptedReceiptsAreTakenAndRejectedOnesCompleted() throws Exception
	{
		MboSetRemote receipts = MboTestSupport.getMboSet("MATRECTRANS");
		receipt(receipts, 900001L);
		receipt(receipts, 900002L);
		receipts.save();
		inspect(900001L, "accepted");
		inspect(900002L, "rejected");

		MboSetRemote again = MboTestSupport.getMboSet("MATRECTRANS");
		again.setWhere("receiptref = 900001");
		assertEquals(1.0, again.getMbo(0).getDouble("acceptedqty"), 0.0);
		again.setWhere("receiptref = 900002");
		// reset requeries with the new where clause, so the second receipt is read rather than the
		// first.
		again.reset();
		assertEquals(1.0, again.getMbo(0).getDouble("rejectqty"), 0.0);
		assertEquals("COMP", again.getMbo(0).getString("status"));
	}
}
