/*
 * Checks that setJPAutoKey gives each job plan input the next JP number, so two inputs get
 * consecutive numbers, and that it creates no JOBPLAN row.
 */
package psdi.app.workorder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import psdi.app.workorder.virtual.JPFromWOInputRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;

public class JPFromWOInputTest
{
    @Test
    public void eachInputGetsTheNextJobPlanNumber() throws Exception
    {
        JPFromWOInputRemote first = (JPFromWOInputRemote) MboTestSupport.getMboSet("JPFROMWOINPUT").add();
        JPFromWOInputRemote second = (JPFromWOInputRemote) MboTestSupport.getMboSet("JPFROMWOINPUT").add();
        first.setJPAutoKey();
        second.setJPAutoKey();
        // Drops the two-letter prefix; if the first input got JP41, the second must be JP42.
        int n = Integer.parseInt(first.getString("jpnum").substring(2));
        assertEquals("JP" + (n + 1), second.getString("jpnum"));
        MboSetRemote plans = MboTestSupport.getMboSet("JOBPLAN");
        plans.setWhere("jpnum = '" + first.getString("jpnum") + "'");
        assertEquals(0, plans.count());
    }
}
