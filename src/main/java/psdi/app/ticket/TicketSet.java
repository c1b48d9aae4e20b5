/*
 * A set of ticket records whose members are created as Ticket objects.
 */
package psdi.app.ticket;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set of tickets (TICKET).
 */
public class TicketSet extends MboSet
{
    public TicketSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    /**
     * The MboSet base calls this for each record it builds, so every member of this set is a
     * Ticket.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new Ticket(ms);
    }
}
