package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A node of a workflow process. Its type (NODETYPE, synonym domain WFNODETYPE) names the
 * relationship to its details (WFSTART, WFTASK, WFCONDITION, WFSTOP); its actions
 * (relationship ACTIONS) lead to the next nodes. Read under a call stack, it is the node that a
 * running workflow stands at.
 */
public class WFNode extends Mbo implements WFNodeRemote
{
    public WFNode(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * The internal value of the node's type, such as WFTASK.
     */
    public String getNodeType() throws MXException, RemoteException
    {
        // The stored NODETYPE may be any synonym. It is mapped to the internal value, which
        // getNodeDetail uses as a relationship name.
        return getTranslator().toInternalString("WFNODETYPE", getString("NODETYPE"));
    }

    /**
     * The details of the node, from the table of its type.
     */
    public WFNodeDetail getNodeDetail() throws MXException, RemoteException
    {
        // Each internal node type must also name a relationship of the node. The result is null
        // where no detail row exists.
        return (WFNodeDetail) getMboSet(getNodeType()).getMbo(0);
    }

    /**
     * The call stack entry that the node was read under, or null at design time.
     */
    public WFCallStack getWFCallStack() throws MXException, RemoteException
    {
        MboRemote owner = getOwner();
        // Callers that need the running workflow must hold a node that was read under a call
        // stack.
        return owner instanceof WFCallStack ? (WFCallStack) owner : null;
    }

    public WFInstance getWFInstance() throws MXException, RemoteException
    {
        // Precondition: the node was read under a call stack. Otherwise getWFCallStack gives null
        // and this call throws.
        return getWFCallStack().getWFInstance();
    }

    /**
     * Whether the node has an action of the sign that is not to be deleted.
     */
    public boolean hasNodeActions(boolean positive) throws MXException, RemoteException
    {
        MboSet actions = (MboSet) getMboSet("ACTIONS");
        MboRemote action;
        for (int i = 0; (action = actions.getMbo(i)) != null; i++)
        {
            // Actions marked for deletion are ignored, so a check made during editing sees the
            // pending result.
            if (!action.toBeDeleted() && action.getBoolean("ISPOSITIVE") == positive)
                return true;
        }
        return false;
    }

    public int countPositiveAction() throws MXException, RemoteException
    {
        return ((WFActionSet) getMboSet("ACTIONS")).countPositiveAction();
    }

    public int countNegativeAction() throws MXException, RemoteException
    {
        return ((WFActionSet) getMboSet("ACTIONS")).countNegativeAction();
    }

    /**
     * The limits belong to the node's detail; a plain detail allows both signs.
     */
    public boolean canTakePositive() throws MXException, RemoteException
    {
        return getNodeDetail().canTakePositive();
    }

    public boolean canTakeNegative() throws MXException, RemoteException
    {
        return getNodeDetail().canTakeNegative();
    }

    public void removedAction(boolean wasPositive) throws MXException, RemoteException
    {
        getNodeDetail().removedAction(wasPositive);
    }
}
