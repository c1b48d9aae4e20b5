/*
 * Tests links between software licenses and contract lines. A link copies the line's contract and
 * line ids. Saving links recomputes the line's sfwlicensed and the contract view's fullylic by
 * comparing the summed license capacities with the ordered quantity, and it marks each linked
 * license as associated. Further cases refuse a license linked twice to one line and refuse
 * deleting a link of a closed contract. Deleting a license recalculates its contracts as though it
 * were gone and marks its links for deletion. The helpers save licenses and a one-line contract
 * view; the link helper adds a link under a line without saving.
 */
package psdi.app.sfwlicview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXException;

public class ContSfwLicTest
{
    /**
     * The capacity is passed as a string, and the saved license's generated id is returned.
     */
    private static long license(String capacity) throws Exception
    {
        MboSetRemote licenses = MboTestSupport.getMboSet("SFWLICENSE");
        MboRemote license = licenses.add();
        license.setValue("capacity", capacity);
        licenses.save();
        return license.getLong("sfwlicenseid");
    }

    /** A contract (status given) with one line of the ordered quantity. */
    private static MboRemote contractLine(long contractId, String status, int orderQty) throws Exception
    {
        MboSetRemote views = MboTestSupport.getMboSet("SFWVIEW");
        MboRemote view = views.add();
        view.setValue("contractid", contractId);
        view.setValue("contractnum", "C" + contractId);
        view.setValue("status", status);
        MboRemote line = view.getMboSet("SFWVIEWLINE").add();
        line.setValue("contractid", contractId);
        line.setValue("contractlineid", contractId * 10);
        line.setValue("contractlinenum", 1);
        line.setValue("orderqty", orderQty);
        views.save();
        return line;
    }

    private static MboRemote link(MboRemote line, long licenseId) throws Exception
    {
        MboRemote link = line.getMboSet("CONTSFWLIC").add();
        link.setValue("sfwlicenseid", licenseId);
        return link;
    }

    @Test
    public void linksSetLineAndContractLicensedStateAndMarkLicenseAssociated() throws Exception
    {
        long four = license("4");
        long six = license("6");
        // The line orders 10, so the licenses of capacity 4 and 6 are compared against 10.
        MboRemote line = contractLine(7001, "DRAFT", 10);
        MboRemote view = line.getOwner();
        MboSetRemote links = line.getMboSet("CONTSFWLIC");
        MboRemote first = link(line, four);
        assertEquals(7001, first.getLong("contractid"));
        assertEquals(70010, first.getLong("contractlineid"));
        links.save();
        // A capacity of 4 against an order of 10 is below capacity, on both the line and the whole
        // contract.
        assertEquals("BELOWCAPACITY", line.getString("sfwlicensed"));
        assertEquals("BELOWCAPACITY", view.getString("fullylic"));
        MboSetRemote stored = MboTestSupport.getMboSet("SFWLICENSE");
        stored.setWhere("sfwlicenseid = " + four);
        assertTrue(stored.getMbo(0).getBoolean("associated"));

        link(line, six);
        links.save();
        // Capacities 4 + 6 = 10 equal the ordered 10, so both the line and the contract reach
        // ATCAPACITY.
        assertEquals("ATCAPACITY", line.getString("sfwlicensed"));
        assertEquals("ATCAPACITY", view.getString("fullylic"));

        try
        {
            link(line, four);
            fail("license linked twice to one line");
        }
        catch (MXException e)
        {
            assertEquals("dupsfwlicenseid", e.getErrorKey());
            // Drops the set's current record, which after add is the refused duplicate, so the
            // following save does not meet it.
            links.remove();
        }
        // Removing the capacity-4 link leaves only 6 against 10, which is back below capacity.
        first.delete();
        links.save();
        assertEquals(1, links.count());
        assertEquals("BELOWCAPACITY", line.getString("sfwlicensed"));

        MboSetRemote reread = MboTestSupport.getMboSet("CONTSFWLIC");
        reread.setWhere("contractlineid = 70010");
        // Once saved, a link's license can no longer be changed.
        assertTrue(reread.getMbo(0).getMboValueData("sfwlicenseid").isReadOnly());
    }

    @Test
    public void linkOfClosedContractCannotBeDeleted() throws Exception
    {
        long license = license("3");
        // A contract in CLOSE status is what makes its links undeletable.
        MboRemote line = contractLine(7002, "CLOSE", 3);
        link(line, license);
        line.getMboSet("CONTSFWLIC").save();
        try
        {
            line.getMboSet("CONTSFWLIC").getMbo(0).delete();
            fail("link of a closed contract deleted");
        }
        catch (MXException e)
        {
            assertEquals("cannotDeleteAssociation", e.getErrorKey());
        }
    }

    @Test
    public void deletingLicenseRecalculatesItsContractsWithoutIt() throws Exception
    {
        // The two capacities are 2 and 5 against an order of 2, so the line is at capacity with or
        // without the deleted license.
        long keep = license("2");
        long gone = license("5");
        MboRemote line = contractLine(7003, "APPR", 2);
        link(line, keep);
        link(line, gone);
        line.getMboSet("CONTSFWLIC").save();

        MboSetRemote licenses = MboTestSupport.getMboSet("SFWLICENSE");
        licenses.setWhere("sfwlicenseid = " + gone);
        MboRemote license = licenses.getMbo(0);
        try
        {
            // A saved license's start date is read-only.
            license.setValue("startdate", new java.util.Date());
            fail("start date is read-only");
        }
        catch (MXException e)
        {
            assertEquals("readonly", e.getErrorKey());
        }
        license.delete();
        // Before saving, the view is reached through the license's $sfwview relationship. Its
        // figures already leave out the deleted license: 2 against 2 is ATCAPACITY.
        MboRemote view = license.getMboSet("$sfwview").getMbo(0);
        assertEquals(7003, view.getLong("contractid"));
        assertEquals("ATCAPACITY", view.getMboSet("SFWVIEWLINE").getMbo(0).getString("sfwlicensed"));
        assertEquals("ATCAPACITY", view.getString("fullylic"));
        // The license's links are marked for deletion together with it.
        assertTrue(license.getMboSet("CONTSFWLIC").getMbo(0).toBeDeleted());
        licenses.save();
        MboSetRemote links = MboTestSupport.getMboSet("CONTSFWLIC");
        links.setWhere("sfwlicenseid = " + gone);
        // After the save, no link of the deleted license remains.
        assertTrue(links.isEmpty());
    }
}
