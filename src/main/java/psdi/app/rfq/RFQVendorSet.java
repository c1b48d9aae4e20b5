package psdi.app.rfq;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The vendors asked for quotations on a request for quotation.
 */
public class RFQVendorSet extends MboSet
{
    public RFQVendorSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * Every row this set holds or adds is built as an RFQVendor.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new RFQVendor(ms);
    }
}
