package psdi.workflow.virtual;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMboSet;
import psdi.util.MXException;
import psdi.workflow.WFInstanceRemote;

/**
 * The request to stop a running workflow, made under the workflow instance (StopWF).
 */
public class StopWFSet extends NonPersistentMboSet
{
    public StopWFSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new StopWF(ms);
    }

    /**
     * Stops the owning workflow with the request's memo.
     */
    public void execute() throws MXException, RemoteException
    {
        // Only the first request is read, so the set must hold one. Its owner must be the workflow
        // instance that the set is made under.
        MboRemote request = getMbo(0);
        ((WFInstanceRemote) getOwner()).stopWorkflow(request.getString("MEMO"));
    }
}
