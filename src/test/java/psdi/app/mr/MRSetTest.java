/*
 * Tests MRSet finders and deleteInvReserves. The first test saves a DRAFT MR and an approved MR
 * with a different requester, then checks that each finder replaces the set's contents: the
 * current user's drafts, a single MR by number, and open MRs, which here include the approved one
 * but not the draft. The second test saves two reservations on one work order, one carrying an
 * mrnum and one without, and checks that only the one with an mrnum is removed.
 */
package psdi.app.mr;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import psdi.app.workorder.WO;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;

public class MRSetTest
{
    @Test
    public void findersSelectByStatusAndPerson() throws Exception
    {
        MR draft = MRTest.newMR("MRS1", 1);
        draft.changeStatus("DRAFT", null, "");
        MR other = (MR) draft.getThisMboSet().add();
        other.setValue("mrnum", "MRS2");
        other.setValue("requestedby", "MRCLERK", 11L);
        // An empty line is added because approveMR refuses an MR with no lines, as MRTest shows
        // with noMRLines.
        other.getMboSet("MRLINE").add();
        other.approveMR();
        draft.getThisMboSet().save();
        MRSet set = (MRSet) MboTestSupport.getMboSet("MR");
        set.findAllDraftMRsForCurrentUser();
        assertEquals(1, set.count());
        assertEquals("MRS1", set.getMbo(0).getString("mrnum"));
        set.findMR("MRS2");
        assertEquals("APPR", set.getMbo(0).getString("status"));
        set.findAllOpenMRs();
        String open = "";
        // getMbo returns null past the last row, which ends the loop.
        for (int i = 0; set.getMbo(i) != null; i++)
            open += set.getMbo(i).getString("mrnum") + " ";
        assertEquals(true, open.contains("MRS2"));
        assertEquals(false, open.contains("MRS1"));
    }

    @Test
    public void deletesTheReservationsOfTheWorkOrderMRs() throws Exception
    {
        WO wo = (WO) MboTestSupport.getMboSet("WORKORDER").add();
        wo.setValue("wonum", "MRSWO");
        wo.getThisMboSet().save();
        MboSetRemote reserves = MboTestSupport.getMboSet("INVRESERVE");
        for (String mrnum : new String[] {"MRS9", null})
        {
            MboRemote r = reserves.add();
            r.setValue("wonum", "MRSWO");
            r.setValue("siteid", "MAINSITE");
            r.setValue("itemnum", "PUMP");
            r.setValue("itemsetid", "SET1");
            if (mrnum != null)
                r.setValue("mrnum", mrnum);
        }
        reserves.save();
        // The where clause 1=2 matches no MR row, and no MR MRS9 was saved, yet the reservation
        // carrying MRS9 is still deleted; the deletion follows the owning work order, not rows in
        // this set.
        MRSet set = (MRSet) wo.getMboSet("$mrs", "MR", "1=2");
        set.deleteInvReserves();
        // The removal shows in a fresh query only after the work order's set is saved.
        wo.getThisMboSet().save();
        MboSetRemote left = MboTestSupport.getMboSet("INVRESERVE");
        left.setWhere("wonum = 'MRSWO'");
        assertEquals(1, left.count());
        assertEquals(true, left.getMbo(0).isNull("mrnum"));
    }
}
