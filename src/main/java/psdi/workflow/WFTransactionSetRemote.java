package psdi.workflow;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The history of a workflow's steps, as its callers see it.
 */
public interface WFTransactionSetRemote extends MboSetRemote
{
    /**
     * One step of the history: its transaction type and the memo given with it.
     */
    public void writeTransaction(String transType, String memo) throws MXException, RemoteException;

    public void getTransactions() throws MXException, RemoteException;
}
