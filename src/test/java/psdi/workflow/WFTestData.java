package psdi.workflow;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboTestSupport;

/**
 * Processes, roles and assets that the workflow tests start from.
 */
public class WFTestData
{
    /**
     * The workflow service, looked up by name on the test server.
     */
    public static WorkFlowServiceRemote service() throws Exception
    {
        return (WorkFlowServiceRemote) MboTestSupport.server().lookup("WORKFLOW");
    }

    /**
     * A saved asset with the description.
     */
    public static MboRemote asset(String assetnum, String description) throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("ASSET");
        MboRemote asset = set.add();
        asset.setValue("assetnum", assetnum);
        asset.setValue("siteid", "S1");
        asset.setValue("orgid", "O1");
        asset.setValue("description", description);
        set.save();
        return asset;
    }

    /**
     * A saved role of the type (PERSON or DATA) and value.
     */
    public static void role(String name, String type, String value) throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("MAXROLE");
        MboRemote role = set.add();
        role.setValue("maxrole", name);
        role.setValue("type", type);
        role.setValue("value", value);
        set.save();
    }

    /**
     * Adds the node at the end of NODES at revision 1, titled type plus id (WFTASK1), and adds the
     * one record of the type's own set that callers read with getMbo(0). Nothing is saved here.
     */
    static MboRemote node(MboRemote process, int nodeId, String type) throws Exception
    {
        MboRemote node = process.getMboSet("NODES").addAtEnd();
        node.setValue("processname", process.getString("processname"));
        node.setValue("processrev", 1);
        node.setValue("nodeid", nodeId);
        node.setValue("nodetype", type);
        node.setValue("title", type + nodeId);
        node.getMboSet(type).add();
        return node;
    }

    /**
     * Adds an action from the node to node toNode, unsaved; it is written when the process is
     * saved.
     */
    static MboRemote action(MboRemote node, boolean positive, int toNode) throws Exception
    {
        MboRemote action = node.getMboSet("ACTIONS").addAtEnd();
        action.setValue("ispositive", positive);
        action.setValue("membernodeid", toNode);
        return action;
    }

    /**
     * A saved, enabled process on ASSET: start (1) to a condition (2) that leads, where it holds,
     * to a task (3) assigned to the role, and else to the stop (4); both actions of the task lead
     * to the stop. The task's assignment accepts a positive completion only where acceptExpr holds.
     */
    public static MboRemote conditionProcess(String name, String condition, String role, String acceptExpr) throws Exception
    {
        MboSetRemote processes = MboTestSupport.getMboSet("WFPROCESS");
        MboRemote process = processes.add();
        process.setValue("processname", name);
        process.setValue("objectname", "ASSET");
        process.setValue("enabled", true);
        // Node ids 1 to 4 must match the toNode numbers the actions point at.
        action(node(process, 1, "WFSTART"), true, 2);
        MboRemote check = node(process, 2, "WFCONDITION");
        check.getMboSet("WFCONDITION").getMbo(0).setValue("condition", condition);
        action(check, true, 3);
        action(check, false, 4);
        MboRemote task = node(process, 3, "WFTASK");
        MboRemote assignment = task.getMboSet("DEFINEDASSIGNMENTS").add();
        assignment.setValue("roleid", role);
        // With no accept expression, every positive completion is accepted and no non-accept
        // message is set.
        if (acceptExpr != null)
        {
            assignment.setValue("acceptexpr", acceptExpr);
            assignment.setValue("nonacceptmsg", "Not accepted");
        }
        action(task, true, 4);
        action(task, false, 4);
        node(process, 4, "WFSTOP");
        // One save writes the process with all its nodes, actions and assignments.
        processes.save();
        return process;
    }

    /**
     * The instance of the WFID, read again.
     */
    public static MboRemote instance(int wfid) throws Exception
    {
        MboSetRemote set = MboTestSupport.getMboSet("WFINSTANCE");
        // A new set reads the saved state rather than the caller's copy.
        set.setWhere("wfid = " + wfid);
        return set.getMbo(0);
    }

    /**
     * The internal types of the instance's transactions, in the order written.
     */
    public static String transTypes(MboRemote instance) throws Exception
    {
        MboSetRemote set = instance.getMboSet("$tx", "WFTRANSACTION", "wfid = :wfid");
        // Ordering by wftransactionid gives the order in which the transactions were written.
        set.setOrderBy("wftransactionid");
        StringBuilder types = new StringBuilder();
        // The loop stops at the first null, so an instance with no transactions gives an empty
        // string.
        for (int i = 0; set.getMbo(i) != null; i++)
            types.append(i == 0 ? "" : ",").append(set.getMbo(i).getString("transtype"));
        return types.toString();
    }
}
