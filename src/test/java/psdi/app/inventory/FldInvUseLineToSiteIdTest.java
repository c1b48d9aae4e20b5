/*
 * Checks the destination site of an issue line. Setting it clears the line's location and changes
 * which target fields are read-only. It is refused for an unknown site, for a site of an
 * organization with another item set, and for a site the user may not reach. A second test shows
 * that a rotating issue to a site already holding the asset's number requires a location and opens
 * newassetnum.
 */
package psdi.app.inventory;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static psdi.app.inventory.UseLineTestData.assertRefused;
import static psdi.app.inventory.UseLineTestData.exec;
import static psdi.app.inventory.UseLineTestData.issueLine;
import static psdi.app.inventory.UseLineTestData.item;
import static psdi.app.inventory.UseLineTestData.save;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.security.UserInfo;

public class FldInvUseLineToSiteIdTest
{
	@Test
	public void destinationSiteClearsTargetsAndMustBeReachableWithTheSameItemSet() throws Exception
	{
		item("R1TSITEM", false, "ACTIVE");
		MboRemote line = issueLine("R1TS1", "R1TSITEM");
		line.setValue("location", "ANYWHERE", 11L);
		line.setValue("tositeid", "EASTSITE");
		// For this non-rotating item, setting tositeid cleared location, left wonum editable and
		// kept newassetnum read-only; clearing tositeid again makes assetnum read-only.
		assertTrue(line.isNull("location"));
		assertFalse(line.getMboValueData("wonum").isReadOnly());
		assertTrue(line.getMboValueData("newassetnum").isReadOnly());
		line.setValueNull("tositeid");
		assertTrue(line.getMboValueData("assetnum").isReadOnly());

		assertRefused(line, "tositeid", "R1NOSITE", "invalidsite");
		// R1ORG uses item set SET9 while the line's item is in SET1, so R1SITE is refused as being
		// across organizations.
		exec("insert into organization (organizationid, orgid, itemsetid) values (?, ?, ?)", 9101L, "R1ORG", "SET9");
		exec("insert into site (siteid, orgid) values (?, ?)", "R1SITE", "R1ORG");
		assertRefused(line, "tositeid", "R1SITE", "notAcrossOrg");

		// The new user is given no sites, so EASTSITE, accepted above for the system user, is
		// refused on this user's line.
		exec("insert into maxuser (maxuserid, userid, loginid, status) values (?, ?, ?, ?)", 9102L, "R1NOSITES", "r1nosites", "ACTIVE");
		MboRemote other = issueLine(new UserInfo("R1NOSITES", "r1nosites", null, "EN"), "R1TS2", "R1TSITEM");
		assertRefused(other, "tositeid", "EASTSITE", "invalidusersite");
	}

	@Test
	public void rotatingIssueRequiresLocationAndAnAssetTakenInTheSiteANewNumber() throws Exception
	{
		item("R1TSROT", true, "ACTIVE");
		// R1TSA already exists in EASTSITE, the destination, so the issued asset needs a new
		// number there.
		save("ASSET", "assetnum", "R1TSA", "siteid", "EASTSITE", "orgid", "MAINORG");
		MboRemote line = issueLine("R1TS3", "R1TSROT");
		line.setValue("rotassetnum", "R1TSA", 11L);
		line.setValue("tositeid", "EASTSITE");
		assertTrue(line.getMboValueData("location").isRequired());
		assertFalse(line.getMboValueData("newassetnum").isReadOnly());
	}
}
