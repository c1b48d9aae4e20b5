package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Where a running workflow stands in a process: the process, revision and node (NODEID); the
 * entry is active while the workflow runs in that process.
 */
public class WFCallStack extends Mbo
{
    public WFCallStack(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    public WFInstance getWFInstance() throws MXException, RemoteException
    {
        // Precondition: the entry was read under its workflow; read any other way, this cast
        // fails.
        return (WFInstance) getOwner();
    }

    /**
     * The node the workflow stands at, read under this entry.
     */
    public WFNode getNode() throws MXException, RemoteException
    {
        // Null where NODEID names no node. enterNode sets NODEID before calling this.
        return (WFNode) getMboSet("NODE").getMbo(0);
    }
}
