package psdi.mbo;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.util.MXException;

/**
 * A record with a status of a synonym domain, changed only through changeStatus.
 */
public interface StatefulMboRemote extends MboRemote
{
    /**
     * The internal value of the record's status.
     */
    public String getInternalStatus() throws MXException, RemoteException;

    /**
     * Changes the status to the external value given, as of the date, with a memo for the
     * status history.
     */
    public void changeStatus(String status, Date asOfDate, String memo) throws MXException, RemoteException;

    /**
     * The statuses the record may change to now, as SYNONYMDOMAIN records of its status list.
     */
    public MboSetRemote getValidStatusList() throws MXException, RemoteException;
}
