/*
 * Tests the MR status lifecycle: approval writes a status-history row and a history record,
 * refused changes leave the status as it was, the MR closes once every line is completed, and a
 * recurring request makes new requests. newMR, which the other MR tests also use, adds an unsaved
 * MR described as "Parts" with the given number of lines, each with item "ITEM" plus its index and
 * qty 2. With zero lines, approval is refused.
 */
package psdi.app.mr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Vector;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class MRTest
{
    static MR newMR(String mrnum, int lines) throws Exception
    {
        MR mr = (MR) MboTestSupport.getMboSet("MR").add();
        mr.setValue("mrnum", mrnum);
        mr.setValue("description", "Parts");
        for (int i = 0; i < lines; i++)
        {
            MboRemote line = mr.getMboSet("MRLINE").addAtEnd();
            line.setValue("itemnum", "ITEM" + i);
            line.setValue("qty", 2);
        }
        return mr;
    }

    @Test
    public void approvingWritesTheStatusHistory() throws Exception
    {
        MR mr = newMR("MRT1", 1);
        mr.approveMR();
        mr.getThisMboSet().save();
        assertTrue(mr.isAPPR());
        MboRemote row = mr.getMboSet("MRSTATUS").getMbo(0);
        // The MR keeps the sequence number of its latest status row.
        assertEquals(row.getLong("mrstatusseq"), mr.getLong("mrstatusseq"));
        Vector records = mr.getAllHistoricalTransactions();
        assertEquals(1, records.size());
        // Each history record is a Vector; positions 2, 4 and 5 hold the status, "Desktop
        // Requisition" and the MR number.
        Vector record = (Vector) records.elementAt(0);
        assertEquals("APPR", record.elementAt(2));
        assertEquals("Desktop Requisition", record.elementAt(4));
        assertEquals("MRT1", record.elementAt(5));
        try
        {
            // A status-history row cannot be deleted, and after the refused delete it is not left
            // marked for deletion.
            row.delete();
            fail();
        }
        catch (MXException e)
        {
            assertFalse(row.toBeDeleted());
        }
    }

    @Test
    public void refusedChangesLeaveTheRequestAsItWas() throws Exception
    {
        MR mr = newMR("MRT2", 0);
        try
        {
            // With no lines, approval fails with noMRLines, the status stays WAPPR and no history
            // row is written.
            mr.approveMR();
            fail();
        }
        catch (MXApplicationException e)
        {
            assertEquals("noMRLines", e.getErrorKey());
        }
        assertTrue(mr.isWAPPR());
        assertTrue(mr.getMboSet("MRSTATUS").isEmpty());
        mr.cancelMR();
        try
        {
            // From CAN, unapproving is refused and the status stays CAN; the cancel already set
            // historyflag.
            mr.unApproveMR();
            fail();
        }
        catch (MXApplicationException e)
        {
            assertEquals("CAN", mr.getString("status"));
        }
        assertTrue(mr.getBoolean("historyflag"));
    }

    @Test
    public void completingEveryLineClosesTheRequest() throws Exception
    {
        MR mr = newMR("MRT3", 2);
        mr.approveMR();
        // The MR stays APPR after one of its two lines is completed and closes only after the
        // second; after saving there are 2 status rows.
        mr.completeLine("1");
        assertTrue(mr.isAPPR());
        mr.completeLine("2");
        assertTrue(mr.isClosed());
        mr.getThisMboSet().save();
        assertEquals(2, mr.getMboSet("MRSTATUS").count());
    }

    @Test
    public void recurringRequestMakesNewRequests() throws Exception
    {
        MR mr = newMR("MRT4", 2);
        // makeRecurring returns true the first time and false the second.
        assertTrue(mr.makeRecurring());
        assertFalse(mr.makeRecurring());
        // The new request is standard, has a description starting with "Parts: " and copies both
        // lines; its mrnum is set here by the test.
        MR made = (MR) mr.createRecurringReqs();
        made.setValue("mrnum", "MRT5");
        assertTrue(made.isStandard());
        assertTrue(made.getString("description").startsWith("Parts: "));
        assertEquals(2, made.getMboSet("MRLINE").count());
        mr.getThisMboSet().save();
        MRSet set = (MRSet) MboTestSupport.getMboSet("MR");
        // Only the source MRT4 is found as recurring, not the request made from it.
        set.findAllRecurringMRsForCurrentUser();
        assertEquals("MRT4", set.getMbo(0).getString("mrnum"));
        assertEquals(1, set.count());
    }
}
