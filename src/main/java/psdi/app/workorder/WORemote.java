/*
 * Remote contract through which clients act on a work order, implemented by WO. Callers change
 * status through changeStatus, unlock a closed or cancelled record with editHistory, re-parent
 * with changeWorkOrderParent, and copy labor, assets and specifications into related sets.
 * canEditRelatedSet is the guard that the specification copies and new planned labor and tool
 * lines call first.
 */
package psdi.app.workorder;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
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

	/**
	 * True only after editHistory succeeded and while the internal status is still CLOSE or CAN.
	 */
	public boolean isWOInEditHist() throws MXException, RemoteException;

	/**
	 * Throws WONotInHistory unless the work order is closed or cancelled; otherwise clears the
	 * row's READONLY flag.
	 */
	public void editHistory() throws MXException, RemoteException;

	public void copyAssetsToMultiAsset(AssetSetRemote assets) throws MXException, RemoteException;

	public void applyOwnerGroup(String ownerGroup) throws MXException, RemoteException;

	/**
	 * Once set, a new work order still at WAPPR moves to INPRG as it is first saved.
	 */
	public void enterQuickReportingMode() throws MXException, RemoteException;

	public boolean isQuickReportingMode() throws MXException, RemoteException;

	/**
	 * Throws CannotEditPlans when historyflag is set or the internal status is COMP, CLOSE or CAN.
	 */
	public void canEditRelatedSet(String relationName) throws MXException, RemoteException;

	public String getWOClassDescription(WORemote wo) throws MXException, RemoteException;

	public MboRemote createChange() throws MXException, RemoteException;

	public MboRemote createRelease() throws MXException, RemoteException;

	public void copyLaborToLabTransSet(MboSetRemote laborSet) throws MXException, RemoteException;

	public MboSetRemote pmAlertStatus(String fromStatus) throws MXException, RemoteException;

	public boolean isTolWarning() throws MXException, RemoteException;

	public boolean checkRequiredDatasheets() throws MXException, RemoteException;

	public void makeSelectedChildren(WOSetRemote woSet) throws MXException, RemoteException;

	public void changeWorkOrderParent(MboRemote newParent) throws MXException, RemoteException;

	public void copyAssetSpecToAutoAttrUpdateSet(MboSetRemote specSet, MboRemote assetwo) throws MXException, RemoteException;

	public void copyLocSpecToAutoAttrUpdateSet(MboSetRemote specSet, MboRemote assetwo) throws MXException, RemoteException;

	public void copyCISpecToAutoAttrUpdateSet(MboSetRemote specSet, MboRemote assetwo) throws MXException, RemoteException;

	public void applyToAllUser(MboRemote userRow) throws MXException, RemoteException;
}
