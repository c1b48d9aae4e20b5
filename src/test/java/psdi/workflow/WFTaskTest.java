/*
 * Builds an unsaved process with one task node and checks the task's validation, the numbering of
 * its actions and the rule of one positive action. Errors are gathered into a vector by
 * wfValidate, and the test reads them by position.
 */
package psdi.workflow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Hashtable;
import java.util.Vector;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

public class WFTaskTest
{
    @Test
    public void aTaskTakesOnePositiveActionAndActionIdsComeFromTheProcess() throws Exception
    {
        MboSetRemote processes = MboTestSupport.getMboSet("WFPROCESS");
        MboRemote process = processes.add();
        process.setValue("processname", "WFDESIGN");
        process.setValue("objectname", "ASSET");
        MboRemote node = WFTestData.node(process, 1, "WFTASK");
        // The node helper added exactly one WFTASK row under the node, so the first row is the
        // task. It comes back as a WFTask.
        WFTask task = (WFTask) node.getMboSet("WFTASK").getMbo(0);
        assertEquals("ASSET", task.getString("app"));
        assertEquals(1, task.getInt("nodeid"));

        Vector<MXException> errs = new Vector<MXException>();
        // With no actions and no assignment, the two errors arrive in this order: the
        // positive-action error first, then the missing assignment.
        task.wfValidate(errs, new Hashtable<String, String>());
        assertEquals("ValTaskOnePositive", errs.get(0).getErrorKey());
        assertEquals("ValTaskNoAssignment", errs.get(1).getErrorKey());

        MboRemote first = WFTestData.action(node, true, 2);
        MboRemote second = WFTestData.action(node, true, 3);
        // Action ids are counted per process from 1, whichever node the action leads to.
        assertEquals(1, first.getInt("actionid"));
        assertEquals(2, second.getInt("actionid"));
        assertEquals("WFDESIGN", second.getString("processname"));

        // Deleting one of the two positive actions leaves one, so the node takes a positive path.
        first.delete();
        assertTrue(node.getBoolean("takepositive"));
        try
        {
            // Undeleting it would give the task two positive actions again, which is refused with
            // CantUndelAction.
            first.undelete();
            fail("a second positive action came back");
        }
        catch (MXApplicationException e)
        {
            assertEquals("CantUndelAction", e.getErrorKey());
        }
        errs.clear();
        // An assignment with no role makes the last validation error ValAssignNoRole.
        node.getMboSet("DEFINEDASSIGNMENTS").add();
        task.wfValidate(errs, new Hashtable<String, String>());
        assertEquals("ValAssignNoRole", errs.lastElement().getErrorKey());
    }
}
