/*
 * A set whose rows are created as MaxIntErrorMsg records, so each message row can be retried or
 * written to its system's error file.
 */
package psdi.iface.app.interror;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The messages of integration errors.
 */
public class MaxIntErrorMsgSet extends MboSet
{
    public MaxIntErrorMsgSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new MaxIntErrorMsg(ms);
    }
}
