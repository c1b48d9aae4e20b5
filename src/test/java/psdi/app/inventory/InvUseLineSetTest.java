/*
 * Exercises the usage line set: copying reservations into issue lines, copying an issue
 * transaction into a return line, and the checks that block adding lines. invUse builds the parent
 * usage, and each test takes its INVUSELINE set from it. Reservations and issues are saved and
 * then selected with select(0) before their set is passed to the copy methods.
 */
package psdi.app.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;

public class InvUseLineSetTest
{
	/**
	 * Adds an unsaved usage to the given set with site SITE1, storeroom S1 and the given use type;
	 * callers take its INVUSELINE set.
	 */
	public static MboRemote invUse(MboSetRemote uses, String invusenum, String usetype) throws Exception
	{
		MboRemote use = uses.add();
		use.setValue("invusenum", invusenum);
		use.setValue("siteid", "SITE1");
		use.setValue("fromstoreloc", "S1");
		use.setValue("usetype", usetype);
		return use;
	}

	@Test
	public void reservationsBecomeLinesHoldingWhatIsNotYetPendingOrStaged() throws Exception
	{
		MboSetRemote reserves = MboTestSupport.getMboSet("INVRESERVE");
		MboRemote res = reserves.add();
		res.setValue("requestnum", "RQ1");
		res.setValue("itemnum", "UI1");
		res.setValue("itemsetid", "SET1");
		res.setValue("location", "S1");
		res.setValue("storelocsiteid", "SITE1");
		res.setValue("siteid", "SITE1");
		// 5 reserved with 1 already staged leaves 4 to issue, which is the quantity the copied
		// line receives.
		res.setValue("reservedqty", 5.0);
		res.setValue("stagedqty", 1.0);
		reserves.save();
		reserves.select(0);
		MboSetRemote bals = MboTestSupport.getMboSet("INVBALANCES");
		MboRemote bal = bals.add();
		bal.setValue("itemnum", "UI1");
		bal.setValue("itemsetid", "SET1");
		bal.setValue("location", "S1");
		bal.setValue("siteid", "SITE1");
		bal.setValue("curbal", 10.0);
		bals.save();

		MboSetRemote uses = MboTestSupport.getMboSet("INVUSE");
		InvUseLineSet lines = (InvUseLineSet)invUse(uses, "U1", "ISSUE").getMboSet("INVUSELINE");
		lines.copyInvReserveSet(reserves);
		assertEquals("ISSUE", lines.getMbo(0).getString("usetype"));
		assertEquals(4.0, lines.getMbo(0).getDouble("quantity"), 0.0);
		// Saving U1 makes its 4 pending, and that pending amount is subtracted on the next copy.
		uses.save();

		// the first usage's 4 are pending now: nothing is left for a second one
		InvUseLineSet more = (InvUseLineSet)invUse(uses, "U2", "ISSUE").getMboSet("INVUSELINE");
		more.copyInvReserveSet(reserves);
		// 5 reserved minus 1 staged minus 4 pending leaves 0 for U2.
		assertEquals(0.0, more.getMbo(0).getDouble("quantity"), 0.0);

		// a reservation for a purchase order is no issue
		res.setValue("ponum", "P9");
		res.setValue("polinenum", 1);
		try
		{
			((InvUseLineSet)invUse(uses, "U3", "ISSUE").getMboSet("INVUSELINE")).copyInvReserveSet(reserves);
			fail();
		}
		catch (MXApplicationException e)
		{
			assertEquals("IncorrectUsageType", e.getErrorKey());
		}
	}

	@Test
	public void issueReturnedOnceWithWhatIsLeftAndOnlyQuantityEditable() throws Exception
	{
		MboSetRemote issues = MboTestSupport.getMboSet("MATUSETRANS");
		MboRemote issue = issues.add();
		issue.setValue("itemnum", "UI2");
		issue.setValue("itemsetid", "SET1");
		issue.setValue("siteid", "SITE1");
		issue.setValue("storeloc", "S1");
		// The issue holds -3, meaning 3 were issued; with 1 already returned, 2 are left to
		// return.
		issue.setValue("quantity", -3.0);
		issue.setValue("qtyreturned", 1.0);
		issue.setValue("unitcost", 2.0);
		issues.save();
		issues.select(0);

		InvUseLineSet lines = (InvUseLineSet)invUse(MboTestSupport.getMboSet("INVUSE"), "U4", "MIXED").getMboSet("INVUSELINE");
		lines.copyInvUseLineSet(issues);
		// Copying the same issue a second time adds no line, so the count stays at one.
		lines.copyInvUseLineSet(issues);
		assertEquals(1, lines.count());
		MboRemote line = lines.getMbo(0);
		assertEquals("RETURN", line.getString("usetype"));
		assertEquals(2.0, line.getDouble("quantity"), 0.0);
		// The return line points back at its issue through issueid.
		assertEquals(issue.getLong("matusetransid"), line.getLong("issueid"));
		assertTrue(line.getMboValueData("itemnum").isReadOnly());
		assertFalse(line.getMboValueData("quantity").isReadOnly());
	}

	@Test
	public void linesAreAddedOnlyToAnEnteredCompleteUsage() throws Exception
	{
		MboSetRemote uses = MboTestSupport.getMboSet("INVUSE");
		MboRemote use = invUse(uses, "U5", "ISSUE");
		// Blanking the storeroom makes validateInvUseData fail with MissingRequiredStoreroomField.
		use.setValue("fromstoreloc", "");
		try
		{
			((InvUseLineSet)use.getMboSet("INVUSELINE")).validateInvUseData();
			fail();
		}
		catch (MXApplicationException e)
		{
			assertEquals("MissingRequiredStoreroomField", e.getErrorKey());
		}
		// Once the usage is COMPLETE, adding a line is refused with cannotAdd.
		use.setValue("status", "COMPLETE");
		try
		{
			use.getMboSet("INVUSELINE").add();
			fail();
		}
		catch (MXApplicationException e)
		{
			assertEquals("cannotAdd", e.getErrorKey());
		}
		try
		{
			// An INVUSELINE set fetched on its own, with no usage as owner, refuses add with
			// addinvuseline.
			MboSetRemote ownerless = MboTestSupport.getMboSet("INVUSELINE");
			ownerless.setWhere("invusenum = 'NONE'");
			ownerless.add();
			fail();
		}
		catch (MXApplicationException e)
		{
			assertEquals("addinvuseline", e.getErrorKey());
		}
	}
}
