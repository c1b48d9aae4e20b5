package psdi.app.rfq;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * Remote interface of a vendor asked for a quotation on a request for quotation.
 */
public interface RFQVendorRemote extends MboRemote
{
    /**
     * Callers reach this through the remote interface, so RemoteException can come from the call
     * itself as well as from the check.
     */
    public void checkSentCompStatus(String errorKey) throws MXException, RemoteException;

    public void checkingBeforeCreatePOCont(boolean forPO) throws MXException, RemoteException;

    /**
     * Returns the record that is created, typed only as MboRemote.
     */
    public MboRemote createPO(String ponum) throws MXException, RemoteException;
}
