package psdi.app.ticket;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;

/**
 * The set of work log entries, as its callers see it.
 */
public interface WorkLogSetRemote extends MboSetRemote
{
    /**
     * While true, authors may change their own saved entries.
     */
    public void setActionModify(boolean actionModify) throws RemoteException;
}
