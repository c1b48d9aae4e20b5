package psdi.app.ticket;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A work log entry (WORKLOG): a note written on a record, with who wrote it and when.
 */
public class WorkLog extends Mbo
{
    public WorkLog(MboSet ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * A saved entry is read-only but while its set is in the modify action and the entry is the
     * user's own.
     */
    public boolean isFlagSet(long flag)
    {
        // New entries (toBeAdded) keep the normal flags. Saved entries are forced read-only unless
        // modify is on and the user is the author; the author's name is compared ignoring case.
        if (flag == READONLY && !toBeAdded())
        {
            try
            {
                if (!((WorkLogSet)getThisMboSet()).isActionModify()
                    || !getString("createby").equalsIgnoreCase(getUserInfo().getUserName()))
                    return true;
            }
            catch (MXException e)
            {
                // If the check itself fails, the entry is treated as read-only.
                return true;
            }
        }
        return super.isFlagSet(flag);
    }
}
