/*
 * Drives the workflow service on processes that WFTestData saves, then reads each instance again
 * to check where it stands. The tests check the branch a condition picks, the completion of an
 * assignment under its accept expression, the refusal to start without an enabled process for the
 * record's object, and an action carried out on the record by a route. Each test saves its own
 * roles, assets and processes under distinct names.
 */
package psdi.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;

public class WorkFlowServiceTest
{
    @Test
    public void aStartedProcessRoutesAlongTheBranchThatTheRecordsConditionPicks() throws Exception
    {
        WFTestData.role("WFR1", "PERSON", "WILSON");
        // Descriptions starting with PUMP take the true branch to the task assigned to WILSON; any
        // other description goes to the stop.
        WFTestData.conditionProcess("WFCOND", "description like 'PUMP%'", "WFR1", null);
        MboRemote pump = WFTestData.asset("WFPUMP1", "PUMP 1");
        MboRemote fan = WFTestData.asset("WFFAN1", "FAN 1");

        // initiateWorkflow returns a record carrying the wfid, and the instance is read back under
        // that id.
        MboRemote toTask = WFTestData.instance(WFTestData.service().initiateWorkflow("WFCOND", pump).getInt("wfid"));
        assertTrue(toTask.getBoolean("active"));
        MboSetRemote assignments = toTask.getMboSet("ACTIVEASSIGNMENTS");
        assertEquals(1, assignments.count());
        assertEquals("WILSON", assignments.getMbo(0).getString("assigncode"));
        assertEquals(3, assignments.getMbo(0).getInt("nodeid"));
        // The start, the condition's TRUE branch and the assignment are written in that order.
        assertEquals("WFSTART,TRUE,WFASSIGN", WFTestData.transTypes(toTask));
        assertEquals(3, toTask.getMboSet("ACTIVECALLSTACK").getMbo(0).getInt("nodeid"));

        MboRemote toStop = WFTestData.instance(WFTestData.service().initiateWorkflow("WFCOND", fan).getInt("wfid"));
        // "FAN 1" fails the condition, so the FALSE branch runs straight to the stop, and the
        // instance is no longer active.
        assertFalse(toStop.getBoolean("active"));
        assertTrue(toStop.getMboSet("ACTIVEASSIGNMENTS").isEmpty());
        assertEquals("WFSTART,FALSE,WFSTOP", WFTestData.transTypes(toStop));

        WFTransactionSet history = (WFTransactionSet) pump.getMboSet("$wfhistory", "WFTRANSACTION", "1=1");
        history.getTransactions();
        // Only the pump's three transactions are counted here, not the fan's, although the where
        // clause given is 1=1.
        assertEquals(3, history.count());
    }

    @Test
    public void aCompletedAssignmentMovesTheWorkflowOnUnlessItsAcceptExpressionFails() throws Exception
    {
        // A DATA role whose value is DESCRIPTION takes the assignee from the record's description,
        // so an asset described as JONES is assigned to JONES.
        WFTestData.role("WFR2", "DATA", "DESCRIPTION");
        // With this accept expression, WFOK1 can be completed positively and WFNO1 cannot.
        MboRemote process = WFTestData.conditionProcess("WFDONE", "1=1", "WFR2", "assetnum like 'WFOK%'");
        // The third node added, at index 2, is the task, and its first action is the positive one
        // because it was added first.
        int accept = process.getMboSet("NODES").getMbo(2).getMboSet("ACTIONS").getMbo(0).getInt("actionid");
        MboRemote ok = WFTestData.instance(WFTestData.service().initiateWorkflow("WFDONE", WFTestData.asset("WFOK1", "JONES")).getInt("wfid"));
        MboRemote refused = WFTestData.instance(WFTestData.service().initiateWorkflow("WFDONE", WFTestData.asset("WFNO1", "JONES")).getInt("wfid"));
        MboRemote assignment = ok.getMboSet("ACTIVEASSIGNMENTS").getMbo(0);
        assertEquals("JONES", assignment.getString("assigncode"));

        WFTestData.service().completeWorkflowAssignment(assignment.getInt("assignid"), accept, "done", MboTestSupport.systemUser());
        ok = WFTestData.instance(ok.getInt("wfid"));
        assertFalse(ok.getBoolean("active"));
        assertEquals("COMPLETE", ok.getMboSet("$all", "WFASSIGNMENT", "wfid = :wfid").getMbo(0).getString("assignstatus"));
        // After the assignment is completed, the accepted action runs to the stop, which ends the
        // instance.
        assertEquals("WFSTART,TRUE,WFASSIGN,WFASSIGNCOMP,ACCEPT,WFSTOP", WFTestData.transTypes(ok));
        try
        {
            // The assignment is no longer active, so a second completion is refused.
            WFTestData.service().completeWorkflowAssignment(assignment.getInt("assignid"), accept, "again", MboTestSupport.systemUser());
            fail("a completed assignment was completed again");
        }
        catch (MXApplicationException e)
        {
            assertEquals("AssignmentNotActive", e.getErrorKey());
        }

        int refusedAssign = refused.getMboSet("ACTIVEASSIGNMENTS").getMbo(0).getInt("assignid");
        try
        {
            // WFNO1 fails the accept expression, so the positive completion is refused and the
            // instance keeps its one active assignment.
            WFTestData.service().completeWorkflowAssignment(refusedAssign, accept, "done", MboTestSupport.systemUser());
            fail("the accept expression did not refuse");
        }
        catch (MXApplicationException e)
        {
            assertEquals("CompNoAcpt", e.getErrorKey());
        }
        refused = WFTestData.instance(refused.getInt("wfid"));
        assertTrue(refused.getBoolean("active"));
        assertEquals(1, refused.getMboSet("ACTIVEASSIGNMENTS").count());
    }

    @Test
    public void aWorkflowStartsOnlyWhereAnEnabledProcessOfTheRecordsObjectExists() throws Exception
    {
        // No process exists on the organization object, whatever process name is passed.
        MboRemote org = MboTestSupport.getMboSet("ORGANIZATION").getMbo(0);
        try
        {
            WFTestData.service().initiateWorkflow("WFCOND", org);
            fail("a workflow started on an object with no process");
        }
        catch (MXApplicationException e)
        {
            assertEquals("NoProcessForObject", e.getErrorKey());
        }
        WFTestData.role("WFR6", "PERSON", "SMITH");
        MboRemote off = WFTestData.conditionProcess("WFOFF", "1=1", "WFR6", null);
        off.setValue("enabled", false);
        // The process is saved again as disabled, so it exists but cannot start.
        off.getThisMboSet().save();
        try
        {
            WFTestData.service().initiateWorkflow("WFOFF", WFTestData.asset("WFOFF1", "PUMP"));
            fail("a workflow started with no enabled process");
        }
        catch (MXApplicationException e)
        {
            assertEquals("NoEnabledProcess", e.getErrorKey());
        }
    }

    @Test
    public void theActionOfTheRouteTakenIsCarriedOutOnTheRecord() throws Exception
    {
        // A SETVALUE action sets the record's description to NOT A PUMP.
        MboSetRemote actions = MboTestSupport.getMboSet("ACTION");
        MboRemote setDescription = actions.add();
        setDescription.setValue("action", "WFSETDESC");
        setDescription.setValue("type", "SETVALUE");
        setDescription.setValue("parameter", "description");
        setDescription.setValue("value", "NOT A PUMP");
        actions.save();
        MboSetRemote processes = MboTestSupport.getMboSet("WFPROCESS");
        MboRemote process = processes.add();
        process.setValue("processname", "WFACT");
        process.setValue("objectname", "ASSET");
        process.setValue("enabled", true);
        WFTestData.action(WFTestData.node(process, 1, "WFSTART"), true, 2);
        MboRemote check = WFTestData.node(process, 2, "WFCONDITION");
        check.getMboSet("WFCONDITION").getMbo(0).setValue("condition", "description like 'PUMP%'");
        WFTestData.action(check, true, 3);
        // Only the false branch carries the action; both branches lead to the stop node 3.
        WFTestData.action(check, false, 3).setValue("action", "WFSETDESC");
        WFTestData.node(process, 3, "WFSTOP");
        processes.save();

        MboRemote fan = WFTestData.asset("WFACT1", "FAN");
        MboRemote pump = WFTestData.asset("WFACT2", "PUMP");
        WFTestData.service().initiateWorkflow("WFACT", fan);
        WFTestData.service().initiateWorkflow("WFACT", pump);
        // The action changes the record that was passed in, not some other copy: the fan takes the
        // false branch and is changed, while the pump keeps its description.
        assertEquals("NOT A PUMP", fan.getString("description"));
        assertEquals("PUMP", pump.getString("description"));
        // The change is saved, then read back through a new set to show that it was stored.
        fan.getThisMboSet().save();
        MboSetRemote saved = MboTestSupport.getMboSet("ASSET");
        saved.setWhere("assetnum = 'WFACT1'");
        assertEquals("NOT A PUMP", saved.getMbo(0).getString("description"));
    }
}
