/*
 * Runs one workflow on an asset and checks that the WORKFLOWMAP set shows its instance, then stops
 * the instance through a STOPWF set. After the instance set is saved, the test expects the
 * instance to be inactive, its assignment to be inactive and its history to end with a STOP
 * transaction.
 */
package psdi.workflow.virtual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.workflow.WFInstanceRemote;
import psdi.workflow.WFTestData;

public class WorkflowMapSetTest
{
    @Test
    public void theMapShowsTheActiveProcessOfTheRecordAndStoppingEndsIt() throws Exception
    {
        WFTestData.role("WFR5", "PERSON", "SMITH");
        WFTestData.conditionProcess("WFMAP", "1=1", "WFR5", null);
        MboRemote asset = WFTestData.asset("WFMAP1", "PUMP");
        // The process condition 1=1 always holds, so the instance reaches the assignment to the
        // WFR5 role.
        WFInstanceRemote instance = WFTestData.service().initiateWorkflow("WFMAP", asset);

        MboRemote map = ((WorkflowMapSet) asset.getMboSet("$wfmap", "WORKFLOWMAP", "")).setup();
        assertEquals("ASSET", map.getString("ownertable"));
        assertEquals("WFMAP", map.getString("processname"));
        assertEquals(instance.getInt("wfid"), map.getInt("wfid"));

        // setup() gives the stop request, prefilled with the wfid of the instance it was opened
        // from.
        StopWFSet stop = (StopWFSet) instance.getMboSet("$stopwf", "STOPWF", "");
        MboRemote request = stop.setup();
        assertEquals(instance.getInt("wfid"), request.getInt("wfid"));
        request.setValue("memo", "no longer needed");
        stop.execute();
        // execute() alone does not store the stop; the instance's set must be saved before the
        // reread shows it.
        instance.getThisMboSet().save();

        MboRemote stopped = WFTestData.instance(instance.getInt("wfid"));
        assertFalse(stopped.getBoolean("active"));
        MboSetRemote assignments = stopped.getMboSet("$all", "WFASSIGNMENT", "wfid = :wfid");
        assertEquals("INACTIVE", assignments.getMbo(0).getString("assignstatus"));
        // The transaction types of the stopped instance must be exactly these four, in this order.
        assertEquals("WFSTART,TRUE,WFASSIGN,STOP", WFTestData.transTypes(stopped));
    }
}
