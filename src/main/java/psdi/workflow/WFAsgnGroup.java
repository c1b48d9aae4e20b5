package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A group of a task's assignments: defined on the node, and copied to a running workflow for
 * each pass through the task.
 */
public class WFAsgnGroup extends Mbo
{
    public WFAsgnGroup(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * A group made under a running workflow belongs to it.
     */
    public void add() throws MXException, RemoteException
    {
        // Only a group made under a running workflow takes its WFID. A group defined on a node is
        // left without one.
        MboRemote owner = getOwner();
        if (owner instanceof WFInstance)
            setValue("WFID", owner.getInt("WFID"), 11L);
    }
}
