/*
 * Tests PR status changes, both through the PR service looked up from the server and directly on
 * the PR. Each accepted change writes a PRSTATUS row, refused changes leave the status as it was,
 * and the service returns RFQ lines only from approved PRs. newPR adds an unsaved PR with one line
 * of the given cost, or with no line when the cost is 0 or less, which makes approval fail.
 */
package psdi.app.pr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;

public class PRTest
{
    static PR newPR(String prnum, double lineCost) throws Exception
    {
        PR pr = (PR) MboTestSupport.getMboSet("PR").add();
        pr.setValue("prnum", prnum);
        if (lineCost > 0)
            pr.getMboSet("PRLINE").add().setValue("linecost", lineCost);
        return pr;
    }

    /**
     * Counts saved status-history rows with a where clause built from the given PR number.
     */
    private static int history(String prnum) throws Exception
    {
        MboSetRemote hist = MboTestSupport.getMboSet("PRSTATUS");
        hist.setWhere("prnum = '" + prnum + "'");
        return hist.count();
    }

    @Test
    public void serviceChangesStatusWithHistory() throws Exception
    {
        PR pr = newPR("PRT1", 100);
        PRServiceRemote service = (PRServiceRemote) MboTestSupport.server().lookup("PR");
        service.changeStatus(pr, "APPR", null, "ok");
        pr.getThisMboSet().save();
        assertEquals("APPR", pr.getInternalStatus());
        // The single history row comes from the approval made through the service.
        assertEquals(1, history("PRT1"));
    }

    @Test
    public void refusedChangesLeaveThePRAsItWas() throws Exception
    {
        PR pr = newPR("PRT2", 0);
        try
        {
            // A PR with no lines is refused with noPRLines and stays WAPPR.
            pr.changeStatus("APPR", null, "");
            fail();
        }
        catch (MXApplicationException e)
        {
            assertEquals("noPRLines", e.getErrorKey());
        }
        assertEquals("WAPPR", pr.getString("status"));
        pr.changeStatus("CAN", null, "");
        try
        {
            // From CAN, going back to WAPPR is refused and the status stays CAN, so only the
            // cancel leaves a history row.
            pr.changeStatus("WAPPR", null, "");
            fail();
        }
        catch (MXApplicationException e)
        {
            assertEquals("CAN", pr.getString("status"));
        }
        pr.getThisMboSet().save();
        assertEquals(1, history("PRT2"));
    }

    @Test
    public void rfqGetsOnlyLinesOfApprovedPRs() throws Exception
    {
        PR approved = newPR("PRT3", 10);
        approved.changeStatus("APPR", null, "");
        approved.getThisMboSet().save();
        // PRT4 is saved still in WAPPR, so none of its lines may come back.
        newPR("PRT4", 20).getThisMboSet().save();
        PRServiceRemote service = (PRServiceRemote) MboTestSupport.server().lookup("PR");
        MboSetRemote lines = service.getPRLinesForRFQ(approved);
        MboRemote line;
        int found = 0;
        // getMbo returns null past the last row, which ends the loop; any PRT4 line fails the
        // test, and PRT3 must appear exactly once.
        for (int i = 0; (line = lines.getMbo(i)) != null; i++)
        {
            if (line.getString("prnum").equals("PRT4"))
                fail();
            if (line.getString("prnum").equals("PRT3"))
                found++;
        }
        assertEquals(1, found);
    }
}
