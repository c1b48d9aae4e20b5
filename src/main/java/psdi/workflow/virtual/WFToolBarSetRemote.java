package psdi.workflow.virtual;

import java.rmi.RemoteException;

import psdi.mbo.NonPersistentMboSetRemote;
import psdi.util.MXException;

/**
 * The workflow toolbar buttons of a record, as their callers see them.
 */
public interface WFToolBarSetRemote extends NonPersistentMboSetRemote
{
    /**
     * isActive tells whether the process named pName runs on the record.
     */
    public void updateProcessStatus(String pName, boolean isActive) throws RemoteException, MXException;
}
