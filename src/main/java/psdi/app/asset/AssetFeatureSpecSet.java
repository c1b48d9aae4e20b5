/*
 * Holds the specifications of asset features and builds each of its objects as an
 * AssetFeatureSpec.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A set of asset feature specification records.
 */
public class AssetFeatureSpecSet extends MboSet
{
    public AssetFeatureSpecSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * The base set calls this to make each object that it holds.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new AssetFeatureSpec(ms);
    }
}
