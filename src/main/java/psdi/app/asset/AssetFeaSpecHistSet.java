/*
 * Holds the history rows of asset feature specifications and builds each of its objects as an
 * AssetFeaSpecHist.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A set of asset feature specification history records.
 */
public class AssetFeaSpecHistSet extends MboSet
{
    public AssetFeaSpecHistSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * The base set calls this to make each object that it holds.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new AssetFeaSpecHist(ms);
    }
}
