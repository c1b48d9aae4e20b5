package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The failure report of a work order or ticket, as its callers see it.
 */
public interface FailureReportSetRemote extends MboSetRemote
{
    /**
     * True once a REMEDY row is present that is not marked for deletion.
     */
    public boolean isComplete() throws MXException, RemoteException;
}
