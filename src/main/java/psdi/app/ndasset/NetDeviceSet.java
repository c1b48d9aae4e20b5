/*
 * Makes each record of the network device set as a NetDevice, so each record gets the
 * DeployedAssetView behaviour that NetDevice inherits.
 */
package psdi.app.ndasset;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A set of discovered network devices.
 */
public class NetDeviceSet extends MboSet
{
    public NetDeviceSet(MboServerInterface ms) throws RemoteException
    {
        super(ms);
    }

    protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
    {
        return new NetDevice(ms);
    }
}
