/*
 * A warranty contract that keeps the inherited Contract behaviour and exposes copying of both
 * assets and locations, the coverage that WarrantyViewRemote names.
 */
package psdi.app.contract.warranty;

import java.rmi.RemoteException;
import psdi.app.asset.AssetSetRemote;
import psdi.app.contract.Contract;
import psdi.app.location.LocationSetRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A warranty contract (WARRANTYVIEW on CONTRACT).
 */
public class WarrantyView extends Contract implements WarrantyViewRemote
{
	public WarrantyView(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * Passes the assets to the inherited Contract copy unchanged.
	 */
	public void copyAssetsToContractAsset(AssetSetRemote assets) throws MXException, RemoteException
	{
		super.copyAssetsToContractAsset(assets);
	}

	/**
	 * Passes the locations to the inherited Contract copy unchanged.
	 */
	public void copyLocationsToContractAsset(LocationSetRemote locations) throws MXException, RemoteException
	{
		super.copyLocationsToContractAsset(locations);
	}
}
