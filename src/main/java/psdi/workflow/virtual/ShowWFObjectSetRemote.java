package psdi.workflow.virtual;

import java.rmi.RemoteException;

import psdi.mbo.NonPersistentMboSetRemote;

/**
 * A set that shows a workflow object for editing, as its callers see it.
 */
public interface ShowWFObjectSetRemote extends NonPersistentMboSetRemote
{
    /**
     * Declares only RemoteException, so callers handle no MXException from it.
     */
    public String[] getRelationships() throws RemoteException;
}
