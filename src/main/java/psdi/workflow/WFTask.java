/*
 * Carries a workflow task node through its design-time and run-time life. When the workflow
 * reaches the task, initializeTask validates the controlled record, copies the node's assignment
 * groups, generates assignments from the defined ones whose condition holds, and fails if none
 * became active. Each later completeAssignment call checks the accept expression, completes the
 * assignment and, through isTaskComplete, applies the group and task FIRSTCOMPLETE rules to decide
 * whether the task is done. On the design side, wfValidate collects errors without throwing, and
 * the action callbacks keep the owning node's TAKEPOSITIVE and TAKENEGATIVE flags in step with the
 * actions added or removed.
 */
package psdi.workflow;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetEnumeration;
import psdi.mbo.MboSetRemote;
import psdi.server.MXServer;
import psdi.util.BidiUtils;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.util.logging.MXLogger;

public class WFTask extends WFNodeDetail implements WFTaskRemote {

    /**
     * Constructor
     * @param ms MboSet
     * @exception RemoteException
     */
    public WFTask(MboSet ms) throws RemoteException {
        super(ms);
    }

@Override
public void add() throws MXException, RemoteException
{
	super.add();
    // A new task starts editable, is finished by its first positive completion (see
    // isTaskComplete), and has a time limit of zero.
    setValue("READONLY",false,11L);
    setValue("FIRSTCOMPLETE",true,11L);
    setValue("TIMELIMIT",0,11L);
	WorkFlowServiceRemote wfService = (WorkFlowServiceRemote) MXServer.getMXServer().lookup("WORKFLOW");
	// The default application comes from the workflow service and is keyed on OBJECTNAME as it
	// stands once super.add() has run.
	setValue("APP",wfService.getDefaultAppForObject(this.getUserInfo(), this.getString("OBJECTNAME")), 11L);
}

    /**
     * Complete the assignment.  Returns true when the task is finished.
     * @param assignment WFAssignment
     * @param action WFActionRemote
     * @param memo String
     * @return boolean true when task is completed.
     * @exception psdi.util.MXException
     * @exception RemoteException
     */
    public boolean completeAssignment(WFAssignment assignment, WFActionRemote action,
                                      String memo) throws RemoteException,
                                                          MXException {

        WFAssignmentSet assignSet = (WFAssignmentSet) assignment
                .getThisMboSet();
        // The assignment is looked up again by ASSIGNID in its own set, so completion and the
        // later deactivation act on the row that this set holds.
        WFAssignment assignMbo = assignSet.getAssignment(assignment
                .getInt("ASSIGNID"));
        // A negative action skips the accept expression and always finishes the task;
        // isTaskComplete returns true at once for it.
        boolean positiveComplete = action.getBoolean("ISPOSITIVE");
        // check acceptexpr if positive complete
        if (positiveComplete && !assignMbo.isNull("ACCEPTEXPR")) {
            String acceptExpr = assignMbo.getString("ACCEPTEXPR");
            MboRemote target = getWFInstance().getControlledMbo();

            // The accept expression is evaluated against the record under workflow control. A
            // false result throws with NONACCEPTMSG as the message parameter before complete is
            // called.
            boolean accepted = ((WorkFlowService)getMboServer()).evaluateCondition(assignMbo, null, acceptExpr, target);
            if (!accepted) {
                throw new MXApplicationException("workflow","CompNoAcpt", new Object[] {assignMbo.getString("NONACCEPTMSG")});
            }
        }

        assignMbo.complete(memo);

        // The check runs after complete, so it reads the active assignments as this completion
        // left them.
        boolean taskComplete = isTaskComplete(positiveComplete, assignMbo);
        if (taskComplete) {
            // Once the task is done, every assignment still active in the set is deactivated,
            // including those in other groups.
            assignSet.deactivateAssignments();
        }
        return taskComplete;
    }

    /**
     * Negative completion ends the task. Otherwise the assignment's group is settled first, then
     * the task rule applies. Example: the task has FIRSTCOMPLETE false, and group 1 has
     * FIRSTCOMPLETE true. A positive completion in group 1 deactivates the rest of group 1. The
     * task then finishes only if no assignment in any group is still active.
     */
    private boolean isTaskComplete(boolean positiveComplete, MboRemote assignMbo)
            throws RemoteException, MXException {
        if (!positiveComplete) {
            return true;
        }

        // Only the first related group row is consulted; with no group row, the group stage is
        // skipped and only the task rule decides.
        MboRemote group = assignMbo.getMboSet("WFASGNGROUP").getMbo(0);

        WFAssignmentSet assignSet = (WFAssignmentSet) assignMbo
                .getThisMboSet();
        boolean groupComplete = false;
        if (group != null) {
            if (group.getBoolean("FIRSTCOMPLETE")) {
                // The other members of the group are deactivated here even when the task as a
                // whole is not yet complete.
                assignSet.deactivateAssignments(group.getInt("GROUPNUM"));
                groupComplete = true;
            }
            else {
                groupComplete = !assignSet
                        .hasActiveAssignments(group.getInt("GROUPNUM"));
            }
        }
        // An unfinished group blocks task completion whatever the task's own FIRSTCOMPLETE says.
        if (group != null && !groupComplete) {
            return false;
        }

        //the task is done on the first completion, or once no
        //assignments remain active
        if (getBoolean("FIRSTCOMPLETE")) {
            return true;
        }
        else {
            return !assignSet.hasActiveAssignments();
        }

    }

    /**
     * Stop the task and deactivate all assignments.
     * @exception RemoteException
     * @exception psdi.util.MXException
     */
    public void stopAssignment() throws RemoteException, MXException {
        ((WFAssignmentSet) getWFInstance().getMboSet("ACTIVEASSIGNMENTS"))
                .deactivateAssignments();
    }

    /**
     * Initialize the task.
     * @exception RemoteException
     * @exception psdi.util.MXException
     */
    public void initializeTask() throws RemoteException, MXException {
        MXLogger wfLogger = ((WorkFlowServiceRemote) MXServer.getMXServer().lookup("WORKFLOW")).getWFLogger();
        wfLogger.info("Initializing a Task.");
        WFInstance instance = getWFInstance();

        //now validate the mbo controlled by the assignment
        instance.getControlledMbo().validate();
        instance.setValue("CURRTASKSTARTTIME",MXServer.getMXServer().getDate(),NOACCESSCHECK);

        //Initialize assignments for the wfinstance

        WFAssignmentSet activeSet = (WFAssignmentSet) instance.
                getMboSet("ACTIVEASSIGNMENTS");

        MboSetRemote activeGroupSet = instance.getMboSet("NEWGROUPS");
        // NEWGROUPS is emptied before the copy so that it holds only this node's group
        // definitions.
        activeGroupSet.deleteAll();
        MboSetRemote groupSet = getNode().getMboSet("WFASGNGROUP");
       activeGroupSet  .copy(groupSet);
        MboSetRemote definedAssignments = getNode().getMboSet(
                "DEFINEDASSIGNMENTS");
        //the flag is set before the enumeration is created
        definedAssignments.setFlag(8L,true);
        MboSetEnumeration mse =  new MboSetEnumeration(definedAssignments);
        while (mse.hasMoreElements()) {
            WFAssignment asgn = (WFAssignment) mse.nextMbo();
            wfLogger.info("Evaluating a defined assignment.");
            // Only defined assignments whose condition evaluates true generate real assignments;
            // the others are skipped silently.
            if (asgn.evaluateAssignmentCondition()) {
                wfLogger.info("Generating for a defined assignment.");
                asgn.generateAssignments();
            }
        }
        //for each group copy processname and revision to new group
        mse =  new MboSetEnumeration(activeGroupSet);
        while(mse.hasMoreElements()){
            MboRemote ag = mse.nextMbo();
            // Each copied group is stamped with this task's process name, revision and node id.
            ag.setValue("PROCESSNAME",getString("PROCESSNAME"),11L);
            ag.setValue("PROCESSREV",getInt("PROCESSREV"),11L);
            ag.setValue("NODEID",getInt("NODEID"),11L);
        }

        // Validate that we have at least one assgnment.
        boolean haveAnAssignment = activeSet.getMbo(0) != null;
        // This is reached when no active assignment exists after generation, for example when
        // every defined assignment's condition was false. A fatal log names the process, task and
        // owner record, then the error is thrown with the task title and process name.
        if (!haveAnAssignment) {

            String taskName = getNode().getString("TITLE");
            String processName = instance.getString("PROCESSNAME");
            if (wfLogger.isFatalEnabled()) {
                wfLogger.fatal(
                        "Did not create assignments in workflow process " +
                        processName + ", task " + taskName + ", on " +
                        instance.getString("OWNERTABLE") +" Mbo with key of " +instance.getString("OWNERID"));
            }

            Object[] params = { taskName,
                    processName };
            throw new MXApplicationException("workflow", "notrueassignments",
                                             params);
        }
    }

    /**
	 * Validates the task.
	 * @param errs collects the validation errors
	 * @param hinfo Hashtable
     */
    @Override
    public void wfValidate(Vector<MXException> errs, Hashtable<String,String> hinfo) throws MXException,
            RemoteException {

        // Problems are appended to errs instead of thrown, so all three checks run. Each error
        // carries the node title and description, wrapped by BidiUtils when bidi support is on.
        WFNode nodeMbo = getNode();
        //Validate task has 1 positive, at most 1 negative
        if (nodeMbo.countPositiveAction() != 1) {
			Object[]    params  = { nodeMbo.getString("title"),
								    nodeMbo.getString("description") };
            if (BidiUtils.isBidiEnabled()) {
					params[0] = BidiUtils.buildAndPush(nodeMbo.getName(), "title", (String)params[0], nodeMbo.getUserInfo().getLangCode());
					params[1] = BidiUtils.buildAndPush(nodeMbo.getName(), "description", (String)params[1], nodeMbo.getUserInfo().getLangCode());
				}
            MXException newErr = new MXApplicationException("workflow",
	        	"ValTaskOnePositive", params);
            errs.addElement(newErr);
        }
        // No negative action is allowed; only more than one is reported.
        if (nodeMbo.countNegativeAction() > 1) {
			Object[]    params  = { nodeMbo.getString("title"),
								    nodeMbo.getString("description") };
            if (BidiUtils.isBidiEnabled()) {
					params[0] = BidiUtils.buildAndPush(nodeMbo.getName(), "title", (String)params[0], nodeMbo.getUserInfo().getLangCode());
					params[1] = BidiUtils.buildAndPush(nodeMbo.getName(), "description", (String)params[1], nodeMbo.getUserInfo().getLangCode());
				}
            MXException newErr = new MXApplicationException("workflow",
	        	"ValTaskMoreNegative", params);
            errs.addElement(newErr);
        }
        WFAssignmentSet assignments = (WFAssignmentSet)
                nodeMbo.getMboSet("DEFINEDASSIGNMENTS");
        if (assignments.isEmpty()) {
			Object[]    params  = { nodeMbo.getString("title"),
								    nodeMbo.getString("description") };
            if (BidiUtils.isBidiEnabled()) {
					params[0] = BidiUtils.buildAndPush(nodeMbo.getName(), "title", (String)params[0], nodeMbo.getUserInfo().getLangCode());
					params[1] = BidiUtils.buildAndPush(nodeMbo.getName(), "description", (String)params[1], nodeMbo.getUserInfo().getLangCode());
				}
            MXException newErr = new MXApplicationException("workflow",
	        	"ValTaskNoAssignment", params);
            errs.addElement(newErr);
        }
        else {
            // Per-assignment validation runs only when at least one defined assignment exists.
            assignments.wfValidate(errs);
        }
    }

    /**
     * Can we add a positive action for this task.  Can only
     * if another positive action has not been added.
     * @throws MXException
     * @throws RemoteException
     * @return true \ false
     */
    @Override
    public boolean canTakePositive() throws MXException, RemoteException {
        WFNode node = (WFNode) getOwner();
        // The owning node answers through hasNodeActions(true); any existing positive action
        // refuses a second one.
        if (node.hasNodeActions(true)) {
            return false;
        }
        return true;
    }

    /**
     * Can we add a negative action for this task.  Can only
     * if another negative action has not been added.
     * @return true \ false
     * @throws MXException
     * @throws RemoteException
     */
    @Override
    public boolean canTakeNegative() throws MXException, RemoteException {
        WFNode node = (WFNode) getOwner();
        if (node.hasNodeActions(false)) {
            return false;
        }
        return true;
    }

    @Override
    public void addedAction(boolean wasPositive) throws MXException,
            RemoteException {
        // This must mirror removedAction: adding a positive action clears TAKEPOSITIVE, and
        // removing it sets the flag again.
        if(wasPositive)
            getOwner().setValue("TAKEPOSITIVE",false,NOACCESSCHECK);
        else
            getOwner().setValue("TAKENEGATIVE",false,NOACCESSCHECK);

    }

    @Override
    public void removedAction(boolean wasPositive) throws MXException,
            RemoteException {
        if(wasPositive)
            getOwner().setValue("TAKEPOSITIVE",true,NOACCESSCHECK);
        else
            getOwner().setValue("TAKENEGATIVE",true,NOACCESSCHECK);
    }

    @Override
    public void delete(long accessModifier) throws MXException, RemoteException {
		super.delete(accessModifier);
		// After the task row is deleted, assignment rows with the same process name, revision and
		// node id are removed through a named relationship built from this row's values.
		MboSetRemote mss = getMboSet("$DELTASKASGN", "WFASSIGNMENT", "processname = :processname and processrev = :processrev and nodeid=:nodeid");
		mss.deleteAll(2L);
	}

}
