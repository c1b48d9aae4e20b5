/*
 * Tests the dispatch dialog of the work manager's assignment set. checkAssignSet with an action
 * prepares the assign set. A DISPATCHASSIGN record added under the current assignment then starts,
 * finishes or interrupts it, and saving the assign set stores the result. The managerFor helper
 * builds an approved work order with one saved WILSON assignment and returns a manager positioned
 * on it.
 */
package psdi.app.workorder;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;

public class DispatchAssignTest
{
    private static WMAssignmentSet managerFor(String wonum) throws Exception
    {
        WO wo = WOTest.newWO(wonum);
        wo.changeStatus("APPR", null, "");
        Assignment a = (Assignment) wo.getMboSet("ASSIGNMENT").add();
        a.setValue("siteid", wo.getString("siteid"));
        a.setValue("orgid", "MAINORG");
        a.setValue("laborcode", "WILSON");
        a.setValue("status", "ASSIGNED", 11L);
        wo.getThisMboSet().save();
        WMAssignmentSet manager = (WMAssignmentSet) MboTestSupport.getMboSet("WMASSIGNMENT");
        manager.setWhere("wonum = '" + wonum + "'");
        // moveFirst makes the single assignment current for the checkAssignSet calls that follow.
        manager.moveFirst();
        return manager;
    }

    @Test
    public void dispatchDialogStartsAndFinishesTheAssignment() throws Exception
    {
        WMAssignmentSet manager = managerFor("DSP1");
        manager.checkAssignSet("STARTED");
        MboRemote dispatch = manager.getMbo(0).getMboSet("DISPATCHASSIGN").add();
        assertEquals("DSP1", dispatch.getString("wonum"));
        // The dispatch record takes its work order and assignment ids from the current assignment.
        assertEquals(manager.getMbo(0).getLong("assignmentid"), dispatch.getLong("assignmentid"));
        manager.getAssignSet().save();
        MboSetRemote wo = MboTestSupport.getMboSet("WORKORDER");
        wo.setWhere("wonum = 'DSP1'");
        assertEquals("INPRG", wo.getMbo(0).getString("status"));

        manager.checkAssignSet("FINISH");
        dispatch = manager.getMbo(0).getMboSet("DISPATCHASSIGN").add();
        assertEquals(false, dispatch.isNull("finishdate"));
        manager.getAssignSet().save();
        // Reset re-reads the work order so that the finished status is visible.
        wo.reset();
        assertEquals("COMP", wo.getMbo(0).getString("status"));
    }

    @Test
    public void interruptFreesTheLabor() throws Exception
    {
        WMAssignmentSet manager = managerFor("DSP2");
        manager.checkAssignSet("INTERRUPT");
        MboRemote dispatch = manager.getMbo(0).getMboSet("DISPATCHASSIGN").add();
        // Interrupting leaves the work order at APPR.
        assertEquals("APPR", dispatch.getString("status"));
        MboRemote assignment = manager.getAssignSet().getMbo(0);
        assertEquals("INTERRUPT", assignment.getString("status"));
        // The interrupted assignment loses its labor code.
        assertEquals(true, assignment.isNull("laborcode"));
    }
}
