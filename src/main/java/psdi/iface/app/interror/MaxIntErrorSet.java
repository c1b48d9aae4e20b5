package psdi.iface.app.interror;

import java.rmi.RemoteException;
import java.util.Vector;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The errors of the integration queue. Processing sends the errors' messages to be tried again;
 * deleting takes them off the queue. The errors changed are saved at once.
 */
public class MaxIntErrorSet extends MboSet implements MaxIntErrorSetRemote
{
    public MaxIntErrorSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new MaxIntError(ms);
    }

    /**
     * Processes (or deletes) every error of the set; extracted errors are left as they are.
     */
    public void processAll(boolean delete) throws MXException, RemoteException
    {
        Vector<MboRemote> all = new Vector<MboRemote>();
        // getMbo is read until null, so every error of the set is collected before any changes.
        for (int i = 0; getMbo(i) != null; i++)
            all.add(getMbo(i));
        processSelected(all, delete);
    }

    /**
     * Elements must be MaxIntError; any other element fails on the cast.
     */
    public void processSelected(Vector selected, boolean delete) throws MXException, RemoteException
    {
        for (Object o : selected)
        {
            MaxIntError error = (MaxIntError) o;
            // Deleted and extracted errors are skipped, whether deleting or retrying.
            if (error.getBoolean("deleteflag") || error.getInternalStatus().equals("EXTRACT"))
                continue;
            if (delete)
                error.markDeleted();
            else
                error.retry();
        }
        // One save for all the errors changed; if one retry throws, nothing is saved.
        save();
    }
}
