/*
 * Holds asset feature history rows and builds each as an AssetFeatureHist. When added under a
 * feature, such a row copies that feature's current values and stamps its creation date.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A set of asset feature history records.
 */
public class AssetFeatureHistSet extends MboSet
{
    public AssetFeatureHistSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * The base set calls this to make each object that it holds.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new AssetFeatureHist(ms);
    }
}
