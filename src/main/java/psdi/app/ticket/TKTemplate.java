package psdi.app.ticket;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A ticket template (TKTEMPLATE): the values that a ticket of its class takes when the template
 * is applied to it.
 */
public class TKTemplate extends Mbo implements TKTemplateRemote
{
    public TKTemplate(MboSet ms) throws RemoteException
    {
        // Has no rules of its own; Ticket.applyTemplate reads its fields.
        super(ms);
    }
}
