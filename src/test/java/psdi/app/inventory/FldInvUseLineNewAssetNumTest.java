/*
 * Checks that an issue line sent to another site refuses a blank new asset number and one already
 * held by an asset in that site. Both sites get an asset R1NA1, and the line issues R1NA1 to
 * EASTSITE, so reusing R1NA1 there fails. R1NA2 is then accepted and stays in place after an
 * attempt to null it is refused.
 */
package psdi.app.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static psdi.app.inventory.UseLineTestData.issueLine;
import static psdi.app.inventory.UseLineTestData.item;
import static psdi.app.inventory.UseLineTestData.save;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

public class FldInvUseLineNewAssetNumTest
{
	/**
	 * Sets newassetnum to the value, or nulls it when the value is null, and passes only if an
	 * MXException with the given error key is thrown; a value that goes through fails the test.
	 */
	private static void assertRefused(MboRemote line, String newassetnum, String key) throws Exception
	{
		try
		{
			if (newassetnum == null)
				line.setValueNull("newassetnum");
			else
				line.setValue("newassetnum", newassetnum);
			fail(newassetnum + " accepted");
		}
		catch (MXException e)
		{
			assertEquals(key, e.getErrorKey());
		}
	}

	@Test
	public void newAssetNumberMustBeGivenAndFreeInTheDestinationSite() throws Exception
	{
		item("R1NAROT", true, "ACTIVE");
		save("ASSET", "assetnum", "R1NA1", "siteid", "MAINSITE", "orgid", "MAINORG");
		// This copy of R1NA1 in EASTSITE, the destination, is what makes the number taken there.
		save("ASSET", "assetnum", "R1NA1", "siteid", "EASTSITE", "orgid", "MAINORG");
		MboRemote line = issueLine("R1NA", "R1NAROT");
		line.setValue("rotassetnum", "R1NA1", 11L);
		line.setValue("tositeid", "EASTSITE", 11L);
		assertRefused(line, "R1NA1", "assetExistsInSite");
		line.setValue("newassetnum", "R1NA2");
		assertRefused(line, null, "blankNewAssetNum");
		// The refused null leaves the earlier accepted value unchanged.
		assertEquals("R1NA2", line.getString("newassetnum"));
	}
}
