package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetEnumeration;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A revision of a workflow process on one object: its nodes (relationship NODES) and the actions
 * between them (ALLACTIONS), whose ids it hands out.
 */
public class WFProcess extends Mbo implements WFProcessRemote
{
    /**
     * The next action id to hand out; 0 until first read from the process's actions.
     */
    private int nextActionNum = 0;

    public WFProcess(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * A new action id of this process: one more than any it has.
     */
    public int getNextActionNum() throws MXException, RemoteException
    {
        // 0 means not yet read, so the first call seeds the counter from the highest ACTIONID.
        // With actions 1, 4 and 7 the first id handed out is 8.
        if (nextActionNum == 0)
            nextActionNum = (int) getMboSet("ALLACTIONS").max("ACTIONID") + 1;
        // Returns the current id and keeps the following one for the next call.
        return nextActionNum++;
    }

    /**
     * Keeps the counter past an action id given to an action another way.
     */
    public void setNextActionNum(int actionId) throws MXException, RemoteException
    {
        // Seeds from the stored actions first, which uses up one id. With a highest ACTIONID of 7
        // this hands out 8 and leaves the counter at 9.
        if (nextActionNum == 0)
            getNextActionNum();
        // An id below the counter changes nothing. An actionId of 12 with the counter at 9 makes
        // the next id 13.
        if (actionId >= nextActionNum)
            nextActionNum = actionId + 1;
    }

    /**
     * The node that a run of the process starts at.
     */
    public int getStartNodeId() throws MXException, RemoteException
    {
        MboSetEnumeration nodes = new MboSetEnumeration(getMboSet("NODES"));
        while (nodes.hasMoreElements())
        {
            MboRemote node = nodes.nextMbo();
            // NODETYPE is compared by its internal value, so a translated type name still matches
            // WFSTART. The first start node found wins.
            if (getTranslator().toInternalString("WFNODETYPE", node.getString("NODETYPE")).equals("WFSTART"))
                return node.getInt("NODEID");
        }
        throw new MXApplicationException("workflow", "NoStartNode", new Object[] {getString("PROCESSNAME")});
    }

    /**
     * Puts the process's object under workflow control in the workflow cache.
     */
    protected void save() throws MXException, RemoteException
    {
        ((WorkFlowService) getMboServer()).getWorkflowCache().reload(getString("OBJECTNAME"));
    }
}
