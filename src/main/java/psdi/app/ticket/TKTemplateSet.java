/*
 * Builds each ticket template record as a TKTemplate, the type that a ticket's applyTemplate takes
 * to copy the template's values onto the ticket.
 */
package psdi.app.ticket;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * The set of ticket templates (TKTEMPLATE).
 */
public class TKTemplateSet extends MboSet implements TKTemplateSetRemote
{
    public TKTemplateSet(MboServerInterface ms) throws MXException, RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new TKTemplate(ms);
    }
}
