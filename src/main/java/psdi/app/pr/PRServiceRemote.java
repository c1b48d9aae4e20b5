/*
 * Declares what callers can ask of the purchase requisition service: the requisition lines for a
 * given PO or RFQ record, and a requisition's status change with its date and memo.
 */
package psdi.app.pr;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Remote interface of the purchase requisition service.
 */
public interface PRServiceRemote
{
    public MboSetRemote getPRLinesForPO(MboRemote mboRemote) throws MXException, RemoteException;

    public MboSetRemote getPRLinesForRFQ(MboRemote mboRemote) throws MXException, RemoteException;

    public void changeStatus(PRRemote pr, String status, Date statusDate, String memo) throws MXException, RemoteException;
}
