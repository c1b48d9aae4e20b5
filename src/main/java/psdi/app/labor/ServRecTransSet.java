/*
 * Makes the set of service receipts, handing the framework a ServRecTrans object for each record
 * it reads.
 */
package psdi.app.labor;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of service receipts.
 */
public class ServRecTransSet extends MboSet
{
    public ServRecTransSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * Receipts read through this set get ServRecTrans's PO-line, child-receipt and
     * remaining-quantity logic.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new ServRecTrans(ms);
    }
}
