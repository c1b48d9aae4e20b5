package psdi.app.workorder;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;
import psdi.app.asset.AssetSetRemote;

/**
 * Remote view of a work order.
 */
public interface WORemote extends StatefulMboRemote
{
	/**
	 * Changes the work order's status; the access modifier is handed to the status rules.
	 */
	public void changeStatus(String status, Date asOfDate, String memo, long accessModifier)
			throws MXException, RemoteException;

	public boolean isWOInEditHist() throws MXException, RemoteException;

	public void editHistory() throws MXException, RemoteException;

	public void copyAssetsToMultiAsset(AssetSetRemote assets) throws MXException, RemoteException;

	public void applyOwnerGroup(String ownerGroup) throws MXException, RemoteException;
}
