/*
 * Holds asset meter records; getMboInstance supplies each record as an AssetMeter, which extends
 * DeployedMeter, built on the set it is given.
 */
package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A set of asset meter records.
 */
public class AssetMeterSet extends MboSet
{
    public AssetMeterSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new AssetMeter(ms);
    }
}
