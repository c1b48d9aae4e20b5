/*
 * Tests MR line behaviour on MRs built by MRTest.newMR, whose lines start with qty 2. It covers
 * line cost as qty × unit cost rolled up into the MR total and into cost-split lines, the required
 * date tied to an automatic reservation, the rule that qty must be positive, and the refusal to
 * delete cost lines once the MR is approved.
 */
package psdi.app.mr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.util.MXApplicationException;

public class MRLineTest
{
    @Test
    public void quantityAndUnitCostGiveLineAndTotalCost() throws Exception
    {
        MR mr = MRTest.newMR("MRL1", 1);
        MRLine line = (MRLine) mr.getMboSet("MRLINE").getMbo(0);
        MboRemote cost = line.getMboSet("MRCOST").add();
        // A 25% cost line is added before any cost changes, so its values show that it follows
        // later updates to the line.
        cost.setValue("percentage", 25, 11L);
        line.setValue("unitcost", 2.5);
        // 2 × 2.5 = 5; after qty 4 it is 4 × 2.5 = 10. That is also the MR total for its single
        // line, and 25% of it, 2.5, on the cost line, with quantity 25% of 4 = 1.
        assertEquals(5, line.getDouble("linecost"), 0.001);
        line.setValue("qty", 4);
        assertEquals(10, line.getDouble("linecost"), 0.001);
        assertEquals(10, mr.getDouble("totalcost"), 0.001);
        assertEquals(2.5, cost.getDouble("linecost"), 0.001);
        assertEquals(1, cost.getDouble("quantity"), 0.001);
        // Clearing unitcost does not leave it null; it comes back as 2.5, which equals linecost 10
        // over qty 4.
        line.setValueNull("unitcost");
        assertEquals(2.5, line.getDouble("unitcost"), 0.001);
        line.setValue("storeloc", "CENTRAL");
        try
        {
            // Checked with a storeroom set: a qty of 0 is refused with qtyMustBePositive.
            line.setValue("qty", 0);
            fail();
        }
        catch (MXApplicationException e)
        {
            assertEquals("qtyMustBePositive", e.getErrorKey());
        }
    }

    @Test
    public void automaticReservationNeedsARequiredDate() throws Exception
    {
        MRLine line = (MRLine) MRTest.newMR("MRL2", 1).getMboSet("MRLINE").getMbo(0);
        // AUTOMATIC fills requireddate and makes it required; SOFT clears it again.
        line.setValue("restype", "AUTOMATIC");
        assertFalse(line.isNull("requireddate"));
        assertTrue(line.getMboValue("requireddate").isRequired());
        line.setValue("restype", "SOFT");
        assertTrue(line.isNull("requireddate"));
    }

    @Test
    public void costLinesCopyTheLineAndStayWhileTheRequestWaits() throws Exception
    {
        MR mr = MRTest.newMR("MRL3", 1);
        MboRemote line = mr.getMboSet("MRLINE").getMbo(0);
        line.setValue("linecost", 40, 11L);
        MboRemote cost = line.getMboSet("MRCOST").add();
        // A new cost line copies the line's cost of 40, gets costlinenum 1 and takes the MR's
        // number.
        assertEquals(40, cost.getDouble("linecost"), 0.001);
        assertEquals(1, cost.getInt("costlinenum"));
        assertEquals("MRL3", cost.getString("mrnum"));
        cost.setValue("percentage", 0, 11L);
        mr.approveMR();
        mr.getThisMboSet().save();
        // At 0% the saved cost line's linecost is 0, which is 0% of 40.
        assertEquals(0, line.getMboSet("MRCOST").getMbo(0).getDouble("linecost"), 0.001);
        try
        {
            // Once the MR is approved, deleting its cost line is refused with cannotDeleteMRCost.
            line.getMboSet("MRCOST").getMbo(0).delete();
            fail();
        }
        catch (MXApplicationException e)
        {
            assertEquals("cannotDeleteMRCost", e.getErrorKey());
        }
    }
}
