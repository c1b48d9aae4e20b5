/*
 * Remote operations on a software contract, implemented by SFWView. SFWView does not declare the
 * pricing, line status, release or quotation methods, so it inherits them.
 */
package psdi.app.contract.software;

import java.rmi.RemoteException;

import psdi.app.contract.ContractLineSetRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.app.asset.AssetSetRemote;

/**
 * A software contract, seen with the licensed state of its lines.
 */
public interface SFWViewRemote extends MboRemote
{
	public void applyPriceToLines() throws MXException, RemoteException;

	public void applyPriceAdjustment(ContractLineSetRemote lines) throws MXException, RemoteException;

	public void changeLineStatus(ContractLineSetRemote lines) throws MXException, RemoteException;

	/**
	 * SFWView inherits this; it returns the release made from the given lines.
	 */
	public MboRemote createRelease(ContractLineSetRemote lines) throws MXException, RemoteException;

	public MboRemote createRFQ(ContractLineSetRemote lines) throws MXException, RemoteException;

	/**
	 * SFWView overrides this only to delegate to the inherited Contract copy.
	 */
	public void copyAssetsToContractAsset(AssetSetRemote assets) throws MXException, RemoteException;
}
