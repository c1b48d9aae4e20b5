package psdi.app.sla;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Remote interface of the service level agreements applied to a record.
 */
public interface SLARecordsSetRemote extends MboSetRemote
{
    /**
     * Returns a new set of agreements; the showAll flag drops the object filter.
     */
    public MboSetRemote getSLAsToSelect(boolean showAll) throws MXException, RemoteException;
}
