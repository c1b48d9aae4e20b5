/*
 * Remote operations on a lease or rental contract. LeaseView implements them, and
 * SchLeaseViewRemote extends them with payment schedule revision.
 */
package psdi.app.contract.lease;

import java.rmi.RemoteException;
import psdi.app.asset.AssetSetRemote;
import psdi.app.contract.ContractLineSetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A lease or rental contract: its price adjustment, line statuses and the assets it covers.
 */
public interface LeaseViewRemote extends MboRemote
{
	public void applyPriceToLines() throws MXException, RemoteException;

	public void applyPriceAdjustment(ContractLineSetRemote lines) throws MXException, RemoteException;

	public void changeLineStatus(ContractLineSetRemote lines) throws MXException, RemoteException;

	/**
	 * LeaseView does not declare this list, so it comes from the inherited Contract.
	 */
	public MboSetRemote getAssetList() throws MXException, RemoteException;

	/**
	 * LeaseView implements this by passing the assets unchanged to the inherited Contract copy.
	 */
	public void copyAssetsToContractAsset(AssetSetRemote assets) throws MXException, RemoteException;
}
