/*
 * A lease or rental contract that keeps the inherited Contract behaviour and makes its asset copy
 * reachable through LeaseViewRemote.
 */
package psdi.app.contract.lease;

import java.rmi.RemoteException;
import psdi.app.asset.AssetSetRemote;
import psdi.app.contract.Contract;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A lease or rental contract (LEASEVIEW on CONTRACT).
 */
public class LeaseView extends Contract implements LeaseViewRemote
{
	public LeaseView(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * Hands the assets straight to the inherited Contract copy and adds no lease-specific step.
	 */
	public void copyAssetsToContractAsset(AssetSetRemote assets) throws MXException, RemoteException
	{
		super.copyAssetsToContractAsset(assets);
	}
}
