/*
 * Tests PR cost lines, which split a PR line by percentage and keep quantity, line cost and loaded
 * cost in proportion. The cost lines must add up to the whole line before the PR can be saved, and
 * those of an approved PR cannot be deleted. PRs come from PRTest.newPR.
 */
package psdi.app.pr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXApplicationException;

public class PRCostTest
{
    @Test
    public void costLinesSplitTheLineAndMustAddUp() throws Exception
    {
        PR pr = PRTest.newPR("PRC1", 1000);
        MboRemote line = pr.getMboSet("PRLINE").getMbo(0);
        line.setValue("orderqty", 8);
        line.setValue("loadedcost", 800);
        MboSetRemote costs = line.getMboSet("PRCOST");
        MboRemote first = costs.add();
        // A new cost line starts with the full line cost of 1000; at 25% it becomes qty 8 × 0.25 =
        // 2, cost 250 and loaded cost 800 × 0.25 = 200.
        assertEquals(1000, first.getDouble("linecost"), 0.001);
        first.setValue("percentage", 25);
        assertEquals(2, first.getDouble("quantity"), 0.001);
        assertEquals(250, first.getDouble("linecost"), 0.001);
        assertEquals(200, first.getDouble("loadedcost"), 0.001);
        try
        {
            // A single 25% split does not cover the line, so the save fails with prcostsuminvalid.
            pr.getThisMboSet().save();
            fail();
        }
        catch (MXApplicationException e)
        {
            assertEquals("prcostsuminvalid", e.getErrorKey());
        }
        MboRemote second = costs.addAtEnd();
        assertEquals(2, second.getInt("costlinenum"));
        // The second line gets costlinenum 2; a cost of 750 out of 1000 gives 75%, bringing the
        // total to 100%, so the save goes through.
        second.setValue("linecost", 750);
        assertEquals(75, second.getDouble("percentage"), 0.001);
        pr.getThisMboSet().save();
        assertEquals(2, line.getMboSet("PRCOST").count());
    }

    @Test
    public void costLinesOfAnApprovedPRCannotBeDeleted() throws Exception
    {
        PR pr = PRTest.newPR("PRC2", 10);
        MboRemote line = pr.getMboSet("PRLINE").getMbo(0);
        MboRemote cost = line.getMboSet("PRCOST").add();
        // The approval is made in memory only, without a save, before the delete is tried.
        pr.changeStatus("APPR", null, "");
        try
        {
            cost.delete();
            fail();
        }
        catch (MXApplicationException e)
        {
            assertEquals("cannotDeletePRCost", e.getErrorKey());
        }
    }
}
