/*
 * Holds the features of linear assets and builds each of its objects as an AssetFeature.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A set of asset feature records.
 */
public class AssetFeatureSet extends MboSet
{
    public AssetFeatureSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * The base set calls this to make each object that it holds.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new AssetFeature(ms);
    }
}
