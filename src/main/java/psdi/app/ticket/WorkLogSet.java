package psdi.app.ticket;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set of work log entries of a record (WORKLOG). Saved entries may be changed or deleted
 * only while the set is in its modify action, and only by the user who wrote them.
 */
public class WorkLogSet extends MboSet implements WorkLogSetRemote
{
    /**
     * False by default, so saved entries stay read-only until setActionModify(true) is called.
     */
    private boolean actionModify = false;

    public WorkLogSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new WorkLog(ms);
    }

    public void setActionModify(boolean actionModify)
    {
        this.actionModify = actionModify;
    }

    public boolean isActionModify()
    {
        return actionModify;
    }
}
