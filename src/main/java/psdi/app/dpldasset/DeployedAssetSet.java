package psdi.app.dpldasset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A set of deployed assets: the discovered nodes, each of which may be promoted to an asset.
 */
public class DeployedAssetSet extends MboSet implements DeployedAssetSetRemote
{
    public DeployedAssetSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        // Every deployed asset is read as a DeployedAssetView, whatever kind of node it is.
        return new DeployedAssetView(ms);
    }
}
