package psdi.workflow.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;

/**
 * What the workflow map shows for a record: the record (OWNERTABLE, OWNERID) and the process
 * active on it, with its instances (relationship INSTANCES).
 */
public class WorkflowMap extends NonPersistentMbo
{
    /**
     * Non-persistent: built for display from OWNERTABLE and OWNERID, and never saved itself.
     */
    public WorkflowMap(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
