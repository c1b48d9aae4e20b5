/*
 * Remote coverage operations of a warranty contract, implemented by WarrantyView. They list assets
 * and locations and copy the selected ones onto the contract.
 */
package psdi.app.contract.warranty;

import java.rmi.RemoteException;
import psdi.app.asset.AssetSetRemote;
import psdi.app.location.LocationSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A warranty contract: the assets and locations it covers.
 */
public interface WarrantyViewRemote extends MboRemote
{
	/**
	 * WarrantyView declares neither list method, so both come from the inherited Contract.
	 */
	public MboSetRemote getAssetList() throws MXException, RemoteException;

	public void copyAssetsToContractAsset(AssetSetRemote assets) throws MXException, RemoteException;

	public MboSetRemote getLocationsList() throws MXException, RemoteException;

	public void copyLocationsToContractAsset(LocationSetRemote locations) throws MXException, RemoteException;
}
