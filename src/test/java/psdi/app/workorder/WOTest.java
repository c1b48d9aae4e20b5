/*
 * Tests work-order status changes against the WORKORDER and WOSTATUS sets. newWO adds an unsaved
 * record to a fresh set, and each test changes its status and saves through the record's own set.
 * history then counts the status rows stored for that wonum. Refused changes must throw
 * MXApplicationException, leave the status as it was and write no history row.
 */
package psdi.app.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;

public class WOTest
{
    /**
     * The record is added but not saved; callers save it through getThisMboSet().
     */
    static WO newWO(String wonum) throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("WORKORDER");
        WO wo = (WO) set.add();
        wo.setValue("wonum", wonum);
        return wo;
    }

    /**
     * Counts the status-history rows of one work order with a where clause on wonum, read from a
     * new WOSTATUS set.
     */
    static int history(String wonum) throws Exception
    {
        MboSetRemote hist = MboTestSupport.getMboSet("WOSTATUS");
        hist.setWhere("wonum = '" + wonum + "'");
        return hist.count();
    }

    @Test
    public void changeStatusSetsStatusAndWritesHistory() throws Exception
    {
        WO wo = newWO("WOT1");
        // A new work order starts in WAPPR before any change.
        assertEquals("WAPPR", wo.getInternalStatus());
        wo.changeStatus("APPR", null, "approved");
        wo.getThisMboSet().save();
        assertEquals("APPR", wo.getString("status"));
        MboSetRemote hist = MboTestSupport.getMboSet("WOSTATUS");
        hist.setWhere("wonum = 'WOT1'");
        assertEquals(1, hist.count());
        assertEquals("APPR", hist.getMbo(0).getString("status"));
        assertEquals("approved", hist.getMbo(0).getString("memo"));
        assertEquals("MAXADMIN", hist.getMbo(0).getString("changeby"));
    }

    @Test
    public void refusedChangesLeaveTheWorkOrderAsItWas() throws Exception
    {
        WO wo = newWO("WOT2");
        wo.changeStatus("INPRG", null, "");
        wo.getThisMboSet().save();
        // Each of these must throw while the work order is INPRG: CAN, the status it already
        // holds, and NOSUCH. After each refusal the status still reads INPRG.
        String[] refused = {"CAN", "INPRG", "NOSUCH"};
        for (String status : refused)
        {
            try
            {
                wo.changeStatus(status, null, "");
                fail(status);
            }
            catch (MXApplicationException e)
            {
                assertEquals("INPRG", wo.getString("status"));
            }
        }
        // Once COMP is set, a change back to APPR is refused with an error in the workorder error
        // group.
        wo.changeStatus("COMP", null, "");
        try
        {
            wo.changeStatus("APPR", null, "");
            fail();
        }
        catch (MXApplicationException e)
        {
            assertEquals("workorder", e.getErrorGroup());
        }
        wo.getThisMboSet().save();
        assertEquals("COMP", wo.getString("status"));
        // Two history rows are expected, INPRG and COMP, so none of the refused changes wrote one.
        assertEquals(2, history("WOT2"));
    }
}
