package psdi.app.dpldasset;

import java.rmi.RemoteException;

import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A view of the deployed asset of one node, such as a computer system or a network device.
 */
public class DeployedAssetView extends TheOneMbo implements DeployedAssetRemote
{
    /**
     * Adds nothing to TheOneMbo.
     */
    public DeployedAssetView(MboSet ms) throws MXException, RemoteException
    {
        super(ms);
    }
}
