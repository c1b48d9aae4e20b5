package psdi.workflow;

import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The details of a node, in the table of the node's type (WFSTART, WFSTOP, WFCONDITION, and
 * WFTask for WFTASK), read under their node. A plain node detail takes any number of actions.
 */
public class WFNodeDetail extends Mbo
{
    public WFNodeDetail(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * A new detail takes the process, revision and node id of its node, and the process's
     * object where the detail has one.
     */
    public void add() throws MXException, RemoteException
    {
        WFNode node = getNode();
        setValue("PROCESSNAME", node.getString("PROCESSNAME"), 11L);
        setValue("PROCESSREV", node.getInt("PROCESSREV"), 11L);
        setValue("NODEID", node.getInt("NODEID"), 11L);
        // Only detail tables that have an OBJECTNAME attribute take the process's object.
        if (((MboSet) getThisMboSet()).getMboSetInfo().getMboValueInfo("OBJECTNAME") != null)
        {
            // The process comes from the node's relationship, else from the node's owner. Where
            // both give nothing, this throws.
            MboRemote process = node.getMboSet("PROCESS").getMbo(0);
            if (process == null)
                process = node.getOwner();
            setValue("OBJECTNAME", process.getString("OBJECTNAME"), 11L);
        }
    }

    /**
     * The node whose details these are.
     */
    public WFNode getNode() throws MXException, RemoteException
    {
        // A detail read under its node uses that node. Otherwise the node is looked up by the
        // detail's process, revision and node id, and the result may be null.
        if (getOwner() instanceof WFNode)
            return (WFNode) getOwner();
        return (WFNode) getMboSet("$wfnode", "WFNODE", "processname = :processname and processrev = :processrev and nodeid = :nodeid").getMbo(0);
    }

    public WFInstance getWFInstance() throws MXException, RemoteException
    {
        return getNode().getWFInstance();
    }

    /**
     * Whether the node asks its user to choose among its actions.
     */
    public boolean isInput() throws MXException, RemoteException
    {
        // True only where the detail's object is WFINPUT or is based on it.
        return isBasedOn("WFINPUT");
    }

    public boolean canTakePositive() throws MXException, RemoteException
    {
        // A plain detail never refuses an action of either sign.
        return true;
    }

    public boolean canTakeNegative() throws MXException, RemoteException
    {
        return true;
    }

    /**
     * Told when an action of the sign is added to the node; a type with limits keeps them here.
     */
    public void addedAction(boolean wasPositive) throws MXException, RemoteException
    {
    }

    /**
     * Told when an action of the sign is removed from the node.
     */
    public void removedAction(boolean wasPositive) throws MXException, RemoteException
    {
    }

    /**
     * Adds to errs what keeps the node from being run; a plain node has no rule of its own.
     */
    public void wfValidate(Vector<MXException> errs, Hashtable<String, String> hinfo) throws MXException, RemoteException
    {
    }
}
