package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A workflow process running on one record, as its callers see it.
 */
public interface WFInstanceRemote extends MboRemote
{
    /**
     * Throws if the workflow has already ended. The memo goes to its STOP transaction.
     */
    public void stopWorkflow(String memo) throws MXException, RemoteException;
}
