package psdi.common.commlog;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The communications sent about a record (COMMLOG), with their attachments.
 */
public class CommLogSet extends MboSet
{
    public CommLogSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Each record is a CommLog, so records added here get its owner, date and user stamping.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new CommLog(ms);
    }
}
