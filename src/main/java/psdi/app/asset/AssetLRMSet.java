/*
 * Holds the linear referencing methods of linear assets and builds each of its objects as an
 * AssetLRM.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A set of linear referencing method records.
 */
public class AssetLRMSet extends MboSet
{
    public AssetLRMSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    /**
     * The base set calls this to make each object that it holds.
     */
    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new AssetLRM(ms);
    }
}
