/*
 * Makes the set of purchase requisitions. Each row comes back as a PR, which starts in WAPPR and
 * changes status only through changeStatus.
 */
package psdi.app.pr;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of purchase requisitions.
 */
public class PRSet extends MboSet
{
    public PRSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new PR(ms);
    }
}
