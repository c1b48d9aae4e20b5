/*
 * Tests assignments on work orders, built with WOTest's newWO and counted with its history helper.
 * On an approved order, completing each assignment completes the order at the last one and writes
 * labor transactions. The rules refuse completing on an unapproved order or on an assignment
 * waiting for labor, and they refuse an unknown labor code. The assignment set's manager methods
 * start and finish a labor's work through the saved records.
 */
package psdi.app.workorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;

public class AssignmentTest
{
    /**
     * Adds an unsaved assignment for labor WILSON with status ASSIGNED under the work order.
     */
    private static Assignment assign(WO wo) throws Exception
    {
        Assignment a = (Assignment) wo.getMboSet("ASSIGNMENT").add();
        a.setValue("siteid", wo.getString("siteid"));
        a.setValue("orgid", "MAINORG");
        a.setValue("laborcode", "WILSON");
        a.setValue("status", "ASSIGNED", 11L);
        return a;
    }

    @Test
    public void completingTheLastAssignmentCompletesTheWorkOrder() throws Exception
    {
        WO wo = WOTest.newWO("ASG1");
        wo.changeStatus("APPR", null, "");
        Assignment first = assign(wo);
        Assignment second = assign(wo);
        first.completeAssignment();
        // Another assignment is still open, so the order stays APPR.
        assertEquals("APPR", wo.getString("status"));
        second.completeAssignment();
        assertEquals("COMP", wo.getString("status"));
        assertNotNull(second.getLabTransSet());
        wo.getThisMboSet().save();
        MboSetRemote labTrans = MboTestSupport.getMboSet("LABTRANS");
        labTrans.setWhere("refwo = 'ASG1'");
        // One labor transaction is written per completed assignment, so two in all.
        assertEquals(2, labTrans.count());
        assertEquals("WILSON", labTrans.getMbo(0).getString("laborcode"));
        assertEquals(2, WOTest.history("ASG1"));
    }

    @Test
    public void assignmentRulesRefuse() throws Exception
    {
        WO wo = WOTest.newWO("ASG2");
        Assignment a = assign(wo);
        try
        {
            a.completeAssignment();
            fail();
        }
        catch (MXApplicationException e)
        {
            assertEquals("AssignmentOnUnapprovedWorkorder", e.getErrorKey());
        }
        // Setting a craft moves the assignment to WAITASGN, which leads to the second refusal.
        a.setValue("craft", "ELECT");
        assertEquals("WAITASGN", a.getString("status"));
        try
        {
            a.completeAssignment();
            fail();
        }
        catch (MXApplicationException e)
        {
            assertEquals("CompleteAssignment", e.getErrorKey());
        }
        try
        {
            a.setValue("laborcode", "NOBODY");
            fail();
        }
        catch (MXApplicationException e)
        {
            // The refused labor code leaves WILSON in place.
            assertEquals("WILSON", a.getString("laborcode"));
        }
    }

    @Test
    public void assignmentManagerStartsAndFinishesWork() throws Exception
    {
        WO wo = WOTest.newWO("ASG3");
        wo.changeStatus("APPR", null, "");
        assign(wo);
        wo.getThisMboSet().save();
        AssignmentSet set = (AssignmentSet) MboTestSupport.getMboSet("ASSIGNMENT");
        // assignmentsForLaborCode sets the set's where clause. It is then narrowed to this work
        // order, and reset re-reads with it.
        set.assignmentsForLaborCode("WILSON");
        set.setWhere(set.getWhere() + " and wonum = 'ASG3'");
        set.reset();
        assertEquals(1, set.count());
        // Starting returns the work orders it touched, here one, now INPRG.
        MboSetRemote woSet = set.startAssignment();
        assertEquals("INPRG", woSet.getMbo(0).getString("status"));
        set.save();
        // Reset after the save so that finishing works on the stored state.
        set.reset();
        set.finishAssignment();
        assertEquals("COMPLETE", set.getMbo(0).getString("status"));
        set.save();
        MboSetRemote again = MboTestSupport.getMboSet("WORKORDER");
        again.setWhere("wonum = 'ASG3'");
        assertEquals("COMP", again.getMbo(0).getString("status"));
        // Three status history entries are expected for ASG3.
        assertEquals(3, WOTest.history("ASG3"));
    }
}
