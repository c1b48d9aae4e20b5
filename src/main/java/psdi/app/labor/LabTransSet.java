/*
 * Holds labor transactions and exposes them remotely through LabTransSetRemote.
 */
package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of labor transactions.
 */
public class LabTransSet extends MboSet implements LabTransSetRemote
{
    public LabTransSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Every member is a LabTrans, so new records take the owning work order's number and site.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new LabTrans(ms);
    }
}
