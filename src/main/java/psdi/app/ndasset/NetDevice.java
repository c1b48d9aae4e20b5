/*
 * A discovered network device record that behaves as a DeployedAssetView and adds nothing of its
 * own.
 */
package psdi.app.ndasset;

import java.rmi.RemoteException;

import psdi.app.dpldasset.DeployedAssetView;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A discovered network device.
 */
public class NetDevice extends DeployedAssetView
{
    public NetDevice(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
}
