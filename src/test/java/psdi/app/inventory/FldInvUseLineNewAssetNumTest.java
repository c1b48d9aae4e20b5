package psdi.app.inventory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static psdi.app.inventory.UseLineTestData.issueLine;
import static psdi.app.inventory.UseLineTestData.item;
import static psdi.app.inventory.UseLineTestData.save;

import org.junit.Test;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * NEWASSETNUM of INVUSELINE is not joined to its field class in the seed data (see rest1.sql),
 * so the class is made here on the line's value and its check run on the values set.
 */
public class FldInvUseLineNewAssetNumTest
{
	private static void assertRefused(FldInvUseLineNewAssetNum fld, MboRemote line, String newassetnum, String key) throws Exception
	{
		line.setValue("newassetnum", newassetnum, 11L);
		try
		{
			fld.validate();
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
		save("ASSET", "assetnum", "R1NA1", "siteid", "EASTSITE", "orgid", "MAINORG");
		MboRemote line = issueLine("R1NA", "R1NAROT");
		line.setValue("rotassetnum", "R1NA1", 11L);
		line.setValue("tositeid", "EASTSITE", 11L);
		FldInvUseLineNewAssetNum fld = new FldInvUseLineNewAssetNum(((Mbo) line).getMboValue("newassetnum"));
		assertRefused(fld, line, "R1NA1", "assetExistsInSite");
		assertRefused(fld, line, null, "blankNewAssetNum");
		line.setValue("newassetnum", "R1NA2", 11L);
		fld.validate();
	}
}
