package psdi.app.bulletinboard;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The view status of bulletin board messages (BBOARDMSGSTATUS): one row for each message
 * (BULLETINBOARDID) that a user has seen.
 */
public class BBoardMSGStatusSet extends MboSet implements BBoardMSGStatusSetRemote
{
    /**
     * Each row is a plain record; the set adds no behaviour of its own to the rows.
     */
    public BBoardMSGStatusSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Mbo(ms);
    }
}
