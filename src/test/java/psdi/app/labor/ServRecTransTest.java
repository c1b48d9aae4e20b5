/*
 * Tests that a receipt's wonum accepts only an existing work order that is not cancelled, stays
 * null when a value is refused, and once accepted makes gldebitacct and location read-only. Two
 * work orders are saved first: SRT1 open and SRT2 cancelled.
 */
package psdi.app.labor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.app.workorder.WO;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXException;

public class ServRecTransTest
{
    @Test
    public void workOrderLocksTheChargeFields() throws Exception
    {
        MboSetRemote wos = MboTestSupport.getMboSet("WORKORDER");
        WO open = (WO) wos.add();
        open.setValue("wonum", "SRT1");
        WO cancelled = (WO) wos.add();
        cancelled.setValue("wonum", "SRT2");
        cancelled.changeStatus("CAN", null, "");
        wos.save();
        ServRecTrans receipt = (ServRecTrans) MboTestSupport.getMboSet("SERVRECTRANS").add();
        receipt.setValue("siteid", "MAINSITE");
        // Both the cancelled number and an unknown number must throw, and wonum must still be null
        // after each.
        for (String wonum : new String[] {"SRT2", "NOSUCHWO"})
        {
            try
            {
                receipt.setValue("wonum", wonum);
                fail(wonum);
            }
            catch (MXException e)
            {
                assertTrue(receipt.isNull("wonum"));
            }
        }
        // gldebitacct can be set while no work order is given; setting SRT1 afterwards locks it.
        receipt.setValue("gldebitacct", "6000");
        receipt.setValue("wonum", "SRT1");
        assertEquals("SRT1", receipt.getString("wonum"));
        assertTrue(receipt.getMboValue("gldebitacct").isReadOnly());
        assertTrue(receipt.getMboValue("location").isReadOnly());
    }
}
