/*
 * Builds and loads the workflow transaction log kept for records under workflow. writeTransaction
 * adds one row and fills its keys according to the kind of writer: a workflow action, an
 * assignment, or a node. For an action, TRANSTYPE is derived from the node type and the action's
 * polarity, and the transType argument is ignored. For an assignment or a node, TRANSTYPE is the
 * external default of the given transType. The two-argument overload uses the owner as writer.
 * getTransactions narrows the set to the owner's table and unique ID and requeries it.
 */
package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.server.MXServer;
import psdi.util.MXException;

/**
 * This class represents an entity that logs an WF transaction
 * text for a particular mbo that is subject to a workflow
 */
public class WFTransactionSet extends MboSet implements WFTransactionSetRemote
{
    /**
	 * Constructs MboSet with specified owner and default name.
	 * @param ms psdi.mbo.MboServerInterface
	 * @exception RemoteException
	 */
	public WFTransactionSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * Returns a new instance of WFTransaction;
	 * @param ms MboSet
	 * @return Mbo
	 */
	@Override
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		// The factory makes every row in this set a WFTransaction.
		return new WFTransaction(ms);
	}

/**
 * Write a transaction to the WF transactions
 * @param writer Instance of WFAction, WFAssignment or WFNode
 * @throws RemoteException
 * @throws MXException
 */
public void writeTransaction(MboRemote writer, String transType, String memo)
 throws RemoteException, MXException 
	{
		// Write a transaction
		MboRemote xact = add(2L);
		// In the action branch, keys come from the action, its node and the workflow instance.
		if (writer instanceof WFAction) {
			WFAction wfAction = (WFAction) writer;
			WFNode wfNode = wfAction.getNode();
			WFInstance wfInstance = wfNode.getWFInstance();
			
			xact.setValue("ACTIONPERFORMED", wfAction.getString("ACTION"), NOACCESSCHECK);
			xact.setValue("ACTIONID", wfAction.getString("ACTIONID"), NOACCESSCHECK);
			xact.setValue("NODETYPE", wfNode.getString("NODETYPE"), NOACCESSCHECK);
			xact.setValue("NODEID", wfAction.getString("OWNERNODEID"), NOACCESSCHECK);
			xact.setValue("PROCESSNAME", wfAction.getString("PROCESSNAME"), NOACCESSCHECK);
			xact.setValue("PROCESSREV", wfAction.getString("PROCESSREV"), NOACCESSCHECK);
			xact.setValue("OWNERTABLE", wfInstance.getString("OWNERTABLE"), NOACCESSCHECK);
			xact.setValue("OWNERID", wfInstance.getLong("OWNERID"), NOACCESSCHECK);
			xact.setValue("WFID", wfInstance.getString("WFID"), NOACCESSCHECK);
			// The node type is translated to its internal value so that the comparisons hold
			// whatever external synonym is stored. Example: a task node with ISPOSITIVE true logs
			// ACCEPT; with false it logs REJECT.
			String nodeType = getTranslator().toInternalString("WFNODETYPE",wfNode.getString("NODETYPE"));
			if (nodeType.equals("WFSTART")) {
				xact.setValue("TRANSTYPE", getTranslator().toExternalDefaultValue("WFTRANSTYPE","WFSTART",xact), NOACCESSCHECK);
			} else if (nodeType.equals("WFTASK")) {
				if (wfAction.getBoolean("ISPOSITIVE")) {
					xact.setValue("TRANSTYPE", getTranslator().toExternalDefaultValue("WFTRANSTYPE", "ACCEPT",xact), NOACCESSCHECK);
				} else {
					xact.setValue("TRANSTYPE",getTranslator().toExternalDefaultValue("WFTRANSTYPE","REJECT",xact), NOACCESSCHECK);
				}
			} else if (nodeType.equals("WFCONDITION") || nodeType.equals("WFSUBPROCESS")) {
				if (wfAction.getBoolean("ISPOSITIVE")) {
					xact.setValue("TRANSTYPE",getTranslator().toExternalDefaultValue("WFTRANSTYPE","TRUE",xact), NOACCESSCHECK);
				} else {
					xact.setValue("TRANSTYPE",getTranslator().toExternalDefaultValue("WFTRANSTYPE","FALSE",xact), NOACCESSCHECK);
				}
				// Condition and subprocess rows set PERSONID and TRANSDATE here and return early,
				// so MEMO is never written for them.
				xact.setValue("PERSONID", getUserInfo().getPersonId(), NOACCESSCHECK);
				xact.setValue("TRANSDATE", MXServer.getMXServer().getDate(), NOACCESSCHECK);
				return;
			} else {
				// Any other node type reached through an action is logged as WFACTION.
				xact.setValue("TRANSTYPE",getTranslator().toExternalDefaultValue("WFTRANSTYPE","WFACTION",xact), NOACCESSCHECK);
			}
		} else if (writer instanceof WFAssignment) {
			WFAssignment wfAssignment = (WFAssignment) writer;
			
			xact.setValue("ASSIGNID", wfAssignment.getString("ASSIGNID"), NOACCESSCHECK);
			xact.setValue("PROCESSNAME", wfAssignment.getString("PROCESSNAME"), NOACCESSCHECK);
			xact.setValue("NODEID", wfAssignment.getString("NODEID"), NOACCESSCHECK);
			xact.setValue("OWNERTABLE", wfAssignment.getString("OWNERTABLE"), NOACCESSCHECK);
			xact.setValue("OWNERID", wfAssignment.getLong("OWNERID"), NOACCESSCHECK);
			xact.setValue("WFID", wfAssignment.getString("WFID"), NOACCESSCHECK);
			xact.setValue("PROCESSREV", wfAssignment.getString("PROCESSREV"), NOACCESSCHECK);
			// An assignment row always records the task node type, and WFTASKTYPE is read from the
			// assignment's task.
			xact.setValue("NODETYPE", getTranslator().toExternalDefaultValue("WFNODETYPE", "WFTASK",xact), NOACCESSCHECK);
			xact.setValue("TRANSTYPE", getTranslator().toExternalDefaultValue("WFTRANSTYPE", transType,xact), NOACCESSCHECK);
			xact.setValue("WFTASKTYPE", wfAssignment.getTask().getString("WFTASKTYPE"), NOACCESSCHECK);
		} else if (writer instanceof WFNode) {
			WFNode wfNode = (WFNode) writer;
			WFInstance wfInstance = wfNode.getWFInstance();
			WFCallStack wfCallStack = wfNode.getWFCallStack();
			
			xact.setValue("NODEID", wfNode.getString("NODEID"), NOACCESSCHECK);
			xact.setValue("NODETYPE", wfNode.getString("NODETYPE"), NOACCESSCHECK);
			xact.setValue("PROCESSREV", wfNode.getString("PROCESSREV"), NOACCESSCHECK);
			// For a node writer, PROCESSNAME is taken from the call stack rather than from the
			// node.
			xact.setValue("PROCESSNAME", wfCallStack.getString("PROCESSNAME"), NOACCESSCHECK);

			xact.setValue("OWNERTABLE", wfInstance.getString("OWNERTABLE"), NOACCESSCHECK);
			xact.setValue("OWNERID", wfInstance.getLong("OWNERID"), NOACCESSCHECK);
			xact.setValue("WFID", wfInstance.getString("WFID"), NOACCESSCHECK);
			xact.setValue("TRANSTYPE", getTranslator().toExternalDefaultValue("WFTRANSTYPE", transType,xact), NOACCESSCHECK);
		}
		// A writer of none of the three kinds still gets a row, with only PERSONID, MEMO and
		// TRANSDATE filled.
		xact.setValue("PERSONID", getUserInfo().getPersonId(), NOACCESSCHECK);
		xact.setValue("MEMO", memo, NOACCESSCHECK);
		xact.setValue("TRANSDATE", MXServer.getMXServer().getDate(), NOACCESSCHECK);
	}

	/**
	 * Write a transaction using the model, which is the current Mbo;
	 * @param transType String one of the wftranstype values
	 * @param memo String
	 * @exception MXException
	 * @exception RemoteException
	 */
	@Override
	public void writeTransaction(String transType, String memo) throws MXException
,RemoteException
	{
		 MboRemote model = getOwner();
         // The owner must be an action, assignment or node for the keys to be filled.
         writeTransaction(model, transType, memo);	
        
	}

	/**
	 * Get the workflow transactions for this owner
	 * @exception MXException
	 * @exception RemoteException
	 */
	@Override
	public void getTransactions() throws MXException
,RemoteException
	{
		MboRemote owner = getOwner();
		// Without an owner, the set's where clause and contents are left unchanged.
		if (owner != null) {
			SqlFormat sqf = new SqlFormat(owner,"ownertable = :1 and ownerid = :2");
			// The owner's name is bound through MAXOBJECT.OBJECTNAME and its unique ID as a long;
			// reset then requeries with the new where clause.
			sqf.setObject(1,"MAXOBJECT","OBJECTNAME",owner.getName());
			sqf.setLong(2, owner.getUniqueIDValue());
			setWhere(sqf.format());
			reset();
		}
	}

} // End of class WFTransactionSet
