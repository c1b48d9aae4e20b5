package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A workflow process running on one record (OWNERTABLE, OWNERID), known by its WFID. Its call
 * stack (ACTIVECALLSTACK) says at which node it stands; it moves along actions from node to node:
 * a task waits for its assignments (ACTIVEASSIGNMENTS), a condition takes its positive or
 * negative action as its condition holds for the record, a stop node ends the run. Each step is
 * written to its transactions (TRANSACTIONS).
 */
public class WFInstance extends Mbo implements WFInstanceRemote
{
    /**
     * The record under control, cached. initiate sets it to the caller's record; otherwise
     * getControlledMbo reads it once and keeps it.
     */
    private MboRemote controlled;

    public WFInstance(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * A new instance takes its unique id as its WFID, and runs from now for the user's person.
     */
    public void add() throws MXException, RemoteException
    {
        // WFID is an int, so the unique id is narrowed to fit it. The call stack entry and the
        // assignments copy this WFID.
        setValue("WFID", (int) getUniqueIDValue(), 11L);
        setValue("ACTIVE", true, 11L);
        setValue("STARTTIME", MXServer.getMXServer().getDate(), 11L);
        setValue("ORIGINATOR", getUserInfo().getPersonId(), 11L);
    }

    /**
     * The record under workflow control: the one the run was started on, else read by its key.
     */
    public Mbo getControlledMbo() throws MXException, RemoteException
    {
        if (controlled == null)
        {
            String table = getString("OWNERTABLE");
            // The key column is taken to be the table name plus "id". For OWNERTABLE PO, the where
            // clause is poid = :ownerid.
            controlled = getMboSet("$controlled", table, table + "id = :ownerid").getMbo(0);
            // A missing record throws an error instead of returning null.
            if (controlled == null)
                throw new MXApplicationException("workflow", "NoControlledRecord", new Object[] {table, getString("OWNERID")});
        }
        return (Mbo) controlled;
    }

    /**
     * Starts the process on the record at the process's start node.
     */
    void initiate(WFProcess process, MboRemote target) throws MXException, RemoteException
    {
        // Conditions of this run then read the caller's own record object rather than a copy read
        // again from the table.
        controlled = target;
        setValue("PROCESSNAME", process.getString("PROCESSNAME"), 11L);
        setValue("PROCESSREV", process.getInt("PROCESSREV"), 11L);
        setValue("OWNERTABLE", target.getName(), 11L);
        setValue("OWNERID", target.getUniqueIDValue(), 11L);
        // The entry must exist and be active before enterNode, which reaches it through
        // getActiveCallStack.
        MboRemote stack = getMboSet("ACTIVECALLSTACK").add();
        stack.setValue("WFID", getInt("WFID"), 11L);
        stack.setValue("PROCESSNAME", process.getString("PROCESSNAME"), 11L);
        stack.setValue("PROCESSREV", process.getInt("PROCESSREV"), 11L);
        stack.setValue("ACTIVE", true, 11L);
        enterNode(process.getStartNodeId());
    }

    private WFCallStack getActiveCallStack() throws MXException, RemoteException
    {
        WFCallStack stack = (WFCallStack) getMboSet("ACTIVECALLSTACK").getMbo(0);
        // Every step passes through here, so a workflow that has ended, or that has no call stack
        // entry, cannot move.
        if (stack == null || !getBoolean("ACTIVE"))
            throw new MXApplicationException("workflow", "NotActive", new Object[] {getString("WFID")});
        return stack;
    }

    /**
     * Moves the workflow to the node and does what the node's type asks.
     */
    private void enterNode(int nodeId) throws MXException, RemoteException
    {
        WFCallStack stack = getActiveCallStack();
        // NODEID is set before the node is read, because the node comes from the entry's NODE
        // relationship.
        stack.setValue("NODEID", nodeId, 11L);
        WFNode node = stack.getNode();
        if (node == null)
            throw new MXApplicationException("workflow", "NoNode", new Object[] {stack.getString("PROCESSNAME"), nodeId});
        String type = node.getNodeType();
        WorkFlowService service = (WorkFlowService) getMboServer();
        service.getWFLogger().debug("Workflow " + getString("WFID") + " enters node " + nodeId + " (" + type + ")");
        WFTransactionSet transactions = (WFTransactionSet) getMboSet("TRANSACTIONS");
        // A task stops the walk until completeAssignment, and a stop node ends the run. Other
        // nodes move on at once, so enterNode recurses through takeAction until it reaches a task
        // or a stop.
        if (type.equals("WFTASK"))
        {
            ((WFTask) node.getNodeDetail()).initializeTask();
        }
        else if (type.equals("WFSTOP"))
        {
            transactions.writeTransaction(node, "WFSTOP", null);
            end();
        }
        else if (type.equals("WFCONDITION"))
        {
            WFNodeDetail condition = node.getNodeDetail();
            boolean holds = service.evaluateCondition(condition, condition.getString("CONDITIONCLASS"), condition.getString("CONDITION"), getControlledMbo());
            // A condition that holds takes a positive action; one that fails takes a negative
            // action.
            takeAction(chooseAction(node, holds), null);
        }
        else
        {
            // the start action's transaction records the start
            takeAction(chooseAction(node, true), null);
        }
    }

    /**
     * The first action of the sign, in sequence order, whose own condition holds.
     */
    private WFAction chooseAction(WFNode node, boolean positive) throws MXException, RemoteException
    {
        MboSetRemote actions = node.getMboSet("ACTIONS");
        WFAction action;
        for (int i = 0; (action = (WFAction) actions.getMbo(i)) != null; i++)
        {
            // Each action's own condition must hold too. The first match, by position in ACTIONS,
            // is taken.
            if (action.getBoolean("ISPOSITIVE") == positive && action.evaluateCondition())
                return action;
        }
        // When no action matches, this throws with NODEID already set to this node.
        throw new MXApplicationException("workflow", "NoActionToTake", new Object[] {node.getString("TITLE"), positive});
    }

    private void takeAction(WFAction action, String memo) throws MXException, RemoteException
    {
        // The action is applied before the next node is entered, so its transaction is written
        // before anything that node writes.
        action.applyWorkflowAction(memo);
        enterNode(action.getInt("MEMBERNODEID"));
    }

    /**
     * Completes the active assignment with the action, one of its task's; once the task is
     * done, the workflow moves along the action.
     */
    void completeAssignment(int assignId, int actionId, String memo) throws MXException, RemoteException
    {
        // Only an assignment among this workflow's active ones can be completed.
        WFAssignment assignment = ((WFAssignmentSet) getMboSet("ACTIVEASSIGNMENTS")).getAssignment(assignId);
        if (assignment == null || !assignment.isActive())
            throw new MXApplicationException("workflow", "AssignmentNotActive", new Object[] {assignId});
        WFNode node = getActiveCallStack().getNode();
        // The action must belong to the node the workflow stands at.
        WFAction action = ((WFActionSet) node.getMboSet("ACTIONS")).getActionForID(actionId);
        if (action == null)
            throw new MXApplicationException("workflow", "NotActionOfTask", new Object[] {actionId, node.getString("TITLE")});
        // The task decides whether it is done. Until it is, the workflow stays at the task.
        if (((WFTask) node.getNodeDetail()).completeAssignment(assignment, action, memo))
            takeAction(action, memo);
    }

    /**
     * Stops the workflow where it stands: its assignments are deactivated and it runs no more.
     */
    public void stopWorkflow(String memo) throws MXException, RemoteException
    {
        // Throws if the workflow has already ended, so it cannot be stopped twice.
        WFNode node = getActiveCallStack().getNode();
        ((WFAssignmentSet) getMboSet("ACTIVEASSIGNMENTS")).deactivateAssignments();
        ((WFTransactionSet) getMboSet("TRANSACTIONS")).writeTransaction(node, "STOP", memo);
        end();
    }

    private void end() throws MXException, RemoteException
    {
        // The entry is read while ACTIVE is still true. Swapping these two lines would make
        // getActiveCallStack throw.
        getActiveCallStack().setValue("ACTIVE", false, 11L);
        setValue("ACTIVE", false, 11L);
    }
}
