package psdi.app.dpldasset.virtual;

import java.rmi.RemoteException;

import psdi.app.asset.AssetRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A node to be promoted to an asset, as its callers see it.
 */
public interface PromoteNodeRemote extends MboRemote
{
    /**
     * Returns the status that PromoteNodeSet.addResult records: 1 already linked, 2 already
     * promoted, 3 newly promoted, else not promoted.
     */
    public int promote(PromoteValuesRemote defaults, boolean promotingTopLevelLinkedAsset) throws MXException, RemoteException;

    public int setDefaults(PromoteValuesRemote defaults, boolean fromApplyDefaultsButton) throws MXException, RemoteException;

    public void setLinkedParentAsset(AssetRemote assetMbo) throws MXException, RemoteException;
}
