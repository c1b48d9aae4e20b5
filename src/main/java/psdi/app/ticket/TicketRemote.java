package psdi.app.ticket;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A ticket (service request, incident or problem), as its callers see it.
 */
public interface TicketRemote extends MboRemote
{
    public boolean allowSelfServiceSolutionAccess() throws MXException, RemoteException;

    public boolean isTicketInEditHist() throws MXException, RemoteException;

    public void editHistory() throws MXException, RemoteException;
}
