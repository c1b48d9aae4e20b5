/*
 * Declares the operations that remote callers can invoke on a ticket. Two of them answer
 * questions: whether self-service solution access is allowed, and whether the ticket is in
 * edit-history mode. The rest act on the ticket: editing its history, copying assets, applying an
 * owner group and applying a template. Each can throw MXException or RemoteException.
 */
package psdi.app.ticket;

import java.rmi.RemoteException;

import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;
import psdi.app.asset.AssetSetRemote;

/**
 * A ticket (service request, incident or problem), as its callers see it.
 */
public interface TicketRemote extends StatefulMboRemote
{
    public boolean allowSelfServiceSolutionAccess() throws MXException, RemoteException;

    public boolean isTicketInEditHist() throws MXException, RemoteException;

    public void editHistory() throws MXException, RemoteException;

    public void copyAssetsToMultiAsset(AssetSetRemote assets) throws MXException, RemoteException;

    public void applyOwnerGroup(String ownerGroup) throws MXException, RemoteException;

    public void applyTemplate(TKTemplateRemote template) throws MXException, RemoteException;
}
