/*
 * Checks values an item vendor record derives from other records. These are the average delivery
 * days and complete PO count taken from POs and receipts, the latest non-cancelled contract for
 * the item, and a manufacturer limited to companies of the vendor's organization. Each test first
 * saves its source rows, through MBO sets or, for contract lines, direct SQL, and then reads the
 * vendor record.
 */
package psdi.app.item;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Date;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.DBShortcut;
import psdi.mbo.MboTestSupport;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;

public class InvVendorTest
{
	/**
	 * Milliseconds in one day, used to build dates as whole days after the epoch.
	 */
	private static final long DAY = 86400000L;

	@Test
	public void vendorShowsItsAverageDeliveryDaysAndCompletePOs() throws Exception
	{
		// Ordered on day 100 and received on day 107, giving an average delivery time of 7 days.
		Date ordered = new Date(100 * DAY);
		MboSetRemote pos = MboTestSupport.getMboSet("PO");
		MboRemote po = pos.add();
		po.setValue("ponum", "IVP1");
		po.setValue("vendor", "IVV1");
		po.setValue("status", "APPR");
		po.setValue("orderdate", ordered);
		pos.save();
		MboSetRemote lines = MboTestSupport.getMboSet("POLINE");
		MboRemote line = lines.add();
		line.setValue("ponum", "IVP1");
		line.setValue("polinenum", 1);
		line.setValue("itemnum", "IVI1");
		line.setValue("itemsetid", "SET1");
		// This PO line is marked receipts complete, which makes the one complete PO counted below.
		line.setValue("receiptscomplete", true);
		lines.save();
		MboSetRemote receipts = MboTestSupport.getMboSet("MATRECTRANS");
		MboRemote receipt = receipts.add();
		receipt.setValue("itemnum", "IVI1");
		receipt.setValue("itemsetid", "SET1");
		receipt.setValue("ponum", "IVP1");
		receipt.setValue("polinenum", 1);
		receipt.setValue("actualdate", new Date(107 * DAY));
		receipts.save();
		MboSetRemote vendors = MboTestSupport.getMboSet("INVVENDOR");
		MboRemote vendor = vendors.add();
		vendor.setValue("itemnum", "IVI1");
		vendor.setValue("itemsetid", "SET1");
		vendor.setValue("vendor", "IVV1");
		vendor.setValue("orgid", "ORG1");
		vendors.save();

		MboSetRemote again = MboTestSupport.getMboSet("INVVENDOR");
		again.setWhere("itemnum = 'IVI1'");
		assertEquals(7, again.getMbo(0).getInt("avgdeltime"));
		assertEquals(1, again.getMbo(0).getInt("numcompletepos"));
	}

	/**
	 * Saves a contract of vendor IVV2 with the given status, type "T" plus its number, and a start
	 * date startDay days after the epoch. It then inserts a contract line for item IVI2 through
	 * SQL and commits it.
	 */
	private static void contract(String contractnum, String status, long startDay) throws Exception
	{
		MboSetRemote contracts = MboTestSupport.getMboSet("CONTRACT");
		MboRemote contract = contracts.add();
		contract.setValue("contractnum", contractnum);
		contract.setValue("vendor", "IVV2");
		contract.setValue("status", status);
		contract.setValue("contracttype", "T" + contractnum);
		contract.setValue("startdate", new Date(startDay * DAY));
		contracts.save();
		DBShortcut db = new DBShortcut();
		db.connect(MboTestSupport.systemUser().getConnectionKey());
		SqlFormat line = new SqlFormat("insert into contractline (contractnum, itemnum, itemsetid) values (:1, 'IVI2', 'SET1')");
		line.setString(1, contractnum);
		db.execute(db.UPDATE, line);
		db.commit();
		db.close();
	}

	@Test
	public void vendorShowsTheMostRecentContractNotCancelledForTheItem() throws Exception
	{
		contract("IVC1", "APPR", 10);
		contract("IVC2", "APPR", 20);
		// IVC3 starts latest but is cancelled, so IVC2, starting on day 20, is the contract shown.
		contract("IVC3", "CAN", 30);
		MboRemote vendor = MboTestSupport.getMboSet("INVVENDOR").add();
		vendor.setValue("itemnum", "IVI2");
		vendor.setValue("itemsetid", "SET1");
		vendor.setValue("vendor", "IVV2");
		assertEquals("IVC2", vendor.getString("contractnum"));
		assertEquals("TIVC2", vendor.getString("contracttype"));
	}

	@Test
	public void manufacturerMustBeACompanyOfTheOrganization() throws Exception
	{
		MboSetRemote companies = MboTestSupport.getMboSet("COMPANIES");
		MboRemote company = companies.add();
		company.setValue("company", "IVM1");
		company.setValue("orgid", "ORG1");
		companies.save();
		MboRemote vendor = MboTestSupport.getMboSet("INVVENDOR").add();
		// IVM1 belongs to ORG1, so a vendor in ORG2 refuses it.
		vendor.setValue("orgid", "ORG2");
		try
		{
			vendor.setValue("manufacturer", "IVM1");
			fail("a company of another organization was taken");
		}
		catch (MXApplicationException e)
		{
			assertEquals("invalidManufacturer", e.getErrorKey());
		}
		vendor.setValue("orgid", "ORG1");
		vendor.setValue("manufacturer", "IVM1");
		// Under ORG1 the manufacturer list holds exactly one company.
		assertEquals(1, vendor.getList("manufacturer").count());
	}
}
