/*
 * Creates work orders for an asset named by the current event, or defers to WorkorderBean when the
 * dialog came from the owner's select action menu. getMboSetRemote resolves the mode and caches
 * the work order set on the first call. In the event case it also sets the set's app to ASSET.
 * createNewWorkorder and saveWorkorder read the cached flag and asset, so getMboSetRemote must run
 * before them. Outside the menu case, the asset's createWO fills the new work order, and saving
 * the asset saves it.
 */
package psdi.webclient.beans.asset;

import java.rmi.RemoteException;

import psdi.app.asset.Asset;
import psdi.app.asset.AssetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Controls creating and saving new work orders
 */
public class SourceOrTargetAssetWorkorderBean extends WorkorderBean {
    private boolean isOwnerSelectActionMenu = false;
	private AssetRemote selectedAsset =  null;
	private MboSetRemote workorder = null;

	@Override
	protected MboSetRemote getMboSetRemote() throws MXException,
			RemoteException {
		if (workorder != null) {
			return workorder;
		}
		if (DynamicAssetUtil.isOwnerSelectActionMenu(
				this.clientSession.getCurrentEvent())) {
			// The flag is set only inside this branch, so it stays false when the event path is
			// taken.
			isOwnerSelectActionMenu = DynamicAssetUtil.isOwnerSelectActionMenu(
					this.clientSession.getCurrentEvent());
			workorder = super.getMboSetRemote();
			return workorder;
		}
	
		String assetNum = DynamicAssetUtil.getAssetNumFromEvent(
				this.clientSession.getCurrentEvent());
		MboSetRemote assetSet = DynamicAssetUtil.getAssetRemoteForAssetNum(clientSession, assetNum);
		// Only the first record of the lookup is used as the selected asset.
		selectedAsset = (AssetRemote)assetSet.getMbo(0);
		workorder = selectedAsset.getMboSet(parentRelationship);
		workorder.setApp("ASSET");
		return workorder;
	}

	@Override
	protected void createNewWorkorder() throws RemoteException, MXException {
		if (isOwnerSelectActionMenu) {
			super.createNewWorkorder();
		} else {
			// Passes the current row of the cached work order set to the selected asset's
			// createWO.
			selectedAsset.createWO(workorder.getMbo());
		}
	}

    /**
     * Save the current workorder
     */
	protected void saveWorkorder() throws MXException, RemoteException {
		// In the event case, the selected asset is cast to Asset and saved in place of the work
		// order.
		if (isOwnerSelectActionMenu) {
			super.saveWorkorder();
		} else {
			((Asset)selectedAsset).save();
		}
    }
}
