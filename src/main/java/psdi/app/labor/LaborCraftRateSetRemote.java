package psdi.app.labor;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Remote interface of the set of labor craft rates, which keeps the work date of the
 * timesheet that shows them.
 */
public interface LaborCraftRateSetRemote extends MboSetRemote
{
    /**
     * The timesheet's work date in the client's time zone, or null where none is set yet.
     */
    public Date getClientWorkDate() throws MXException, RemoteException;

    /**
     * A null clears the date; getClientWorkDate then returns null.
     */
    public void setClientWorkDate(Date clientWorkDate) throws MXException, RemoteException;

    /**
     * True limits the rates by the user's groups and person; false removes the limit.
     */
    public void useGroupRestriction(boolean restrict) throws MXException, RemoteException;
}
