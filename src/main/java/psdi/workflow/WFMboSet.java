package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set class of the workflow objects that need no set of their own: it makes the record class
 * of its object (WFPROCESS, WFNODE, WFTASK, WFINSTANCE, WFCALLSTACK, WFASGNGROUP, WFNOTIFICATION,
 * and the node details WFSTART, WFSTOP and WFCONDITION).
 */
public class WFMboSet extends MboSet
{
    public WFMboSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        // The record class is chosen by the set's object name. Any name not listed, including
        // WFSTART, WFSTOP and WFCONDITION, gets a plain WFNodeDetail, so a workflow object that
        // needs its own class must be added here.
        String name = getName();
        if (name.equals("WFPROCESS"))
            return new WFProcess(ms);
        if (name.equals("WFNODE"))
            return new WFNode(ms);
        if (name.equals("WFTASK"))
            return new WFTask(ms);
        if (name.equals("WFINSTANCE"))
            return new WFInstance(ms);
        if (name.equals("WFCALLSTACK"))
            return new WFCallStack(ms);
        if (name.equals("WFASGNGROUP"))
            return new WFAsgnGroup(ms);
        if (name.equals("WFNOTIFICATION"))
            return new WFNotification(ms);
        return new WFNodeDetail(ms);
    }
}
