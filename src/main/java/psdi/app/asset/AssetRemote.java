/*
 * Declares the asset operations that remote callers can invoke. Every one may throw MXException or
 * RemoteException, so callers must handle both.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * An asset, as its callers see it.
 */
public interface AssetRemote extends MboRemote
{
    public boolean isRotating() throws MXException, RemoteException;

    public void checkForNewAssetSite(boolean sameSiteAllowed) throws MXException, RemoteException;

    public void generateAutoKey() throws MXException, RemoteException;

    /**
     * The caller supplies the work order record to be filled, and nothing is returned.
     */
    public void createWO(MboRemote wo) throws MXException, RemoteException;

    /**
     * As with createWO, the caller passes in the ticket record, and nothing is returned.
     */
    public void createTicket(MboRemote ticket) throws MXException, RemoteException;

    /**
     * Takes the chosen assets and the separate set they are added to.
     */
    public void addMoreAssetsToSet(MboSetRemote selected, MboSetRemote target) throws MXException, RemoteException;

    public void autoWogen() throws MXException, RemoteException;

    public void querySpotChecks(MboSetRemote workorders) throws MXException, RemoteException;
}
