package psdi.app.rfq;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Remote interface of a vendor's quotation lines.
 */
public interface QuotationLineSetRemote extends MboSetRemote
{
    /**
     * The award runs over the whole set, and each award is exclusive per request line.
     */
    public void awardAll() throws MXException, RemoteException;
}
