/*
 * Holds one action leaving a workflow node: its id, process, owner node, positive or negative
 * flag, optional condition, optional ACTION record and notifications. add fills the id and
 * defaults from the owner, applyWorkflowAction runs the action when a workflow takes it, and
 * delete and undelete keep the owner node's counts and the action's notifications in step.
 * wfValidate and evaluateCondition check and evaluate the condition through the workflow service.
 */
package psdi.workflow;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.common.action.ActionRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboValueInfo;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.workflow.virtual.ShowWFInput;

public class WFAction extends Mbo implements WFActionRemote
{

	public WFAction(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * These fields are locked for both new and existing actions in init.
	 */
	private static final String alwaysReadOnly[] =
		{ "ACTIONID",
		  "ACTIONVALUE",
		  "PROCESSNAME",
		  "PROCESSREV" };

	public void init() throws MXException
	{
		super.init();
		setFieldFlag(alwaysReadOnly, READONLY, true);
		if (!toBeAdded())
		{
			// do not allow user to modify ISPOSITIVE on existing actions
			setFieldFlag("ISPOSITIVE", READONLY, true);
		}
	}

	/**
	 * Override add to fill in default values for this newly added action.
	 */
	public void add() throws MXException, RemoteException
	{
		int actionNum;
		MboRemote owner = getOwner();
		// if the owner is not null and is a show input workflow
		if (owner != null && owner instanceof ShowWFInput)
		{
			// Under a show-input owner the id is the set's count plus one, e.g. two rows give 3,
			// instead of the process-wide counter.
			actionNum = this.getThisMboSet().count() + 1;
		}
		else
		{
			actionNum = ((WFActionSet) getThisMboSet()).getNextActionNum();
		}
		setValue("ACTIONID", actionNum, 11L);

		//default the processname, revision and ownernodeid from the owner node.
		WFNode nodeOwner = (WFNode) getOwner();

		setValue("PROCESSNAME", nodeOwner.getString("PROCESSNAME"), 11L);
		setValue("PROCESSREV", nodeOwner.getString("PROCESSREV"), 11L);
		setValue("OWNERNODEID", nodeOwner.getInt("NODEID"), 11L);
		nodeOwner.getBoolean("TAKEPOSITIVE");
		nodeOwner.getBoolean("TAKENEGATIVE");
		// For input nodes SEQUENCE is 1 in an empty set, otherwise the highest SEQUENCE plus one,
		// e.g. 1, 2, 5 gives 6.
		if (nodeOwner.getNodeDetail().isInput()) {
			if (getThisMboSet().count() == 0)
			setValue("SEQUENCE", 1, NOACCESSCHECK);	
			else {
				double maxSeq = getThisMboSet().max("SEQUENCE");	
				setValue("SEQUENCE", maxSeq+1, NOACCESSCHECK); 
			}
		}
	}

	/**
	 * Uses the owner when it is a node; otherwise looks up the node by process name, revision and
	 * node id, and returns null when none matches.
	 */
	WFNode getNode() throws MXException, RemoteException
	{
		WFNode node;
		if (getOwner() instanceof WFNodeRemote)
		{
			node = (WFNode) getOwner();
		}
		else
		{
			node = (WFNode) getMboSet("$msnode", "WFNode", "processname = :processname and processrev=:processrev and nodeid=:nodeid").getMbo(0);
		}
		return node;
	}

	/**
	 * The transaction is written before the ACTION record runs, with the memo passed through; the
	 * ACTION receives the instance and this action as parameters and acts on the instance's
	 * controlled record.
	 */
	public void applyWorkflowAction(String memo) throws MXException, RemoteException
	{
		WFTransactionSet transactions = (WFTransactionSet) getNode().getWFInstance().getMboSet("TRANSACTIONS");
		transactions.writeTransaction(this, "WFACTION", memo);

		if (!isNull("ACTION"))
		{
			WFInstance instance = getNode().getWFInstance();
			MboRemote controlled = instance.getControlledMbo();
			ActionRemote action = (ActionRemote) getMboSet("ACTION").getMbo(0);
			Object parameters[] =
				{
					instance,
					this };
			action.executeAction(controlled, parameters);

		}

		//		ACTIVATE THE ENTIRE SET OF NOTIFICATIONS
		WFNotificationSet templateNotifications = (WFNotificationSet) getMboSet("NOTIFICATIONS");
		templateNotifications.activateNotifications();
	}

	/**
	 * Every field except PROCESSNAME and PROCESSREV is copied.
	 */
	protected boolean skipCopyField(MboValueInfo mvi) throws RemoteException, MXException
	{
		String copyField = mvi.getName();
		if (copyField.equals("PROCESSNAME"))
		{
			return true;
		}
		else if (copyField.equals("PROCESSREV"))
		{
			return true;
		}
		return false;
	}

	/**
	 * Under a process owner it returns right after the delete, so the node is not told and the
	 * notifications stay. Otherwise the node is told which kind of action it lost, when
	 * OWNERNODEID and ISPOSITIVE are set, and the notifications are deleted with the same
	 * modifier.
	 */
	public void delete(long modifier) throws MXException, RemoteException
	{
		super.delete(modifier);
		MboRemote owner = this.getOwner();
		if (owner instanceof WFProcessRemote)
			return;
		if (!isNull("OWNERNODEID") && !isNull("ISPOSITIVE"))
			((WFNode) owner).removedAction(this.getBoolean("ISPOSITIVE"));
		this.getMboSet("NOTIFICATIONS").deleteAll(modifier);
	}

	/**
	 * The check runs before super.undelete, so nothing is restored when the node can no longer
	 * take an action of this kind.
	 */
	public void undelete() throws MXException, RemoteException
	{
		WFNode nodeOwner = (WFNode) this.getOwner();
		boolean isPositive = this.getBoolean("ISPOSITIVE");
		if (isPositive && !nodeOwner.canTakePositive() || !isPositive && !nodeOwner.canTakeNegative())
			throw new MXApplicationException("workflow", "CantUndelAction");
		super.undelete();
		this.getMboSet("NOTIFICATIONS").undeleteAll();
	}

	/**
	 * Adds an error to errs instead of throwing, so one validation pass can gather the faults of
	 * many actions; any Throwable from the condition check is wrapped with the action id and the
	 * node's title and description.
	 */
	public void wfValidate(Vector<MXException> errs) throws MXException, RemoteException
	{
		try
		{
			((WorkFlowService) this.getMboServer()).validateCondition(this, "CONDITIONCLASS", "CONDITION");
		}
		catch (Throwable t)
		{
			MboRemote node = this.getNode();
			Object param[] =
				{
					this.getString("ACTIONID"),
					node.getString("TITLE"),
					node.getString("DESCRIPTION") };
			errs.addElement(new MXApplicationException("workflow","ValNotValidActionCond", param, t));
		}
	}

	/**
	 * True when both CONDITION and CONDITIONCLASS are empty; the condition is only evaluated when
	 * the node sits under a WFCALLSTACK, against that call stack's controlled record, and is
	 * otherwise treated as met.
	 */
	public boolean evaluateCondition() throws RemoteException, MXException
	{
		if (this.isNull("CONDITION") && this.isNull("CONDITIONCLASS"))
			return true;
		WFNode node = this.getNode();
		if(node.getOwner().isBasedOn("WFCALLSTACK"))
		{
			MboRemote target = node.getWFCallStack().getWFInstance().getControlledMbo();
			return ((WorkFlowService) this.getMboServer()).evaluateCondition(this, this.getString("CONDITIONCLASS"),
																		 this.getString("CONDITION"), target);
		}
		return true;
	}
}
