package psdi.app.asset;

import java.rmi.RemoteException;

import psdi.app.meter.DeployedMeter;
import psdi.mbo.MboSet;

/**
 * A meter put on an asset (ASSETMETER); on a linear asset it covers the stretch from its
 * STARTMEASURE to its ENDMEASURE.
 */
public class AssetMeter extends DeployedMeter implements AssetMeterRemote
{
    /**
     * This class adds no behavior of its own; all of it comes from DeployedMeter.
     */
    public AssetMeter(MboSet ms) throws RemoteException
    {
        super(ms);
    }
}
