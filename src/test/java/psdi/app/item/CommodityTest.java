/*
 * Checks commodity groups and codes. A code may not reuse an existing commodity value, whether its
 * group's or a saved code's. A code takes its group's service type, and a code cannot have
 * children of its own.
 */
package psdi.app.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;

public class CommodityTest
{
	/**
	 * Passes only when setting commodity throws MXApplicationException with the given key; a value
	 * that is taken fails the test.
	 */
	private static void refused(String key, MboRemote mbo, String value) throws Exception
	{
		try
		{
			mbo.setValue("commodity", value);
			fail(value + " was taken");
		}
		catch (MXApplicationException e)
		{
			assertEquals(key, e.getErrorKey());
		}
	}

	@Test
	public void codesAreUniqueAndTakeTheirGroupsServiceType() throws Exception
	{
		MboSetRemote groups = MboTestSupport.getMboSet("COMMODITIES");
		MboRemote group = groups.add();
		group.setValue("commodity", "CG1");
		group.setValue("itemsetid", "SET1");
		MboSetRemote codes = group.getMboSet("COMMODITYCHILDREN");
		MboRemote code = codes.add();
		code.setValue("itemsetid", "SET1");
		code.setValue("parent", "CG1");
		// CG1 is the group's own value, so the child code cannot take it.
		refused("duplicatecommodity", code, "CG1");
		code.setValue("commodity", "CC1");
		groups.save();

		MboRemote other = MboTestSupport.getMboSet("COMMODITIES").add();
		other.setValue("itemsetid", "SET1");
		// CC1 was saved as a code, so a new group is refused that value as well.
		refused("duplicatecommodity", other, "CC1");

		group.setValue("servicetype", "FIXED");
		assertEquals("FIXED", codes.getMbo(0).getString("servicetype"));
		try
		{
			code.getMboSet("COMMODITYCHILDREN").add();
			fail("a code took a child");
		}
		catch (MXApplicationException e)
		{
			assertEquals("childcommoditycannotbeparent", e.getErrorKey());
		}
	}
}
