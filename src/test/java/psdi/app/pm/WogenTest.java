/*
 * Tests that WOGEN rows added through one WogenSet and saved have their pmnum stored in upper
 * case. After giveRun, each row has a runorder by position and a runid equal to the first row's
 * wogenid. After dispose, a new set finds no WOGEN rows.
 */
package psdi.app.pm;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;

public class WogenTest
{
    @Test
    public void recordsAddedThroughOneSetShareARunInOrder() throws Exception
    {
        WogenSet set = (WogenSet)MboTestSupport.getMboSet("WOGEN");
        set.addAtEnd().setValue("pmnum", "pm1");
        set.addAtEnd().setValue("pmnum", "pm2");
        set.save();
        // giveRun is called after save, and the run values are read from the set afterwards.
        set.giveRun();
        assertEquals(2, set.count());
        assertEquals("PM1", set.getMbo(0).getString("pmnum"));
        assertEquals(2, set.getMbo(1).getInt("runorder"));
        assertEquals(set.getMbo(0).getInt("wogenid"), set.getMbo(1).getInt("runid"));
        set.dispose();
        MboSetRemote again = MboTestSupport.getMboSet("WOGEN");
        assertEquals(0, again.count());
    }
}
