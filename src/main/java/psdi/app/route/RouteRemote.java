package psdi.app.route;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Remote interface of a route: the stops that a round of work visits.
 */
public interface RouteRemote extends MboRemote
{
    /**
     * Throws when no relation is selected. The caller's selection is cleared afterwards.
     */
    public void copyLinearAssets(MboSetRemote linearAssetRelations) throws MXException, RemoteException;
}
