package psdi.webclient.beans.asset;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.WebClientEvent;
import psdi.webclient.system.runtime.WebClientRuntime;

/**
 * Data bean bound to the asset chosen from the current event, or to the
 * application's asset when opened from the owner's select action menu.
 */
@SuppressWarnings("serial")
public class SourceOrTargetAssetBean extends DataBean {

    protected boolean isOwnerSelectActionMenu = false;
	private MboSetRemote selectedAssetRemote =  null;
	
    /**
     * Returns the asset set, or its related set when a parent relationship is given.
     */
	protected MboSetRemote getMboSetRemote() throws MXException,
			RemoteException {
		// The set is resolved once per bean and reused afterwards, even if a later event names a
		// different asset.
		if (selectedAssetRemote != null) {
			return selectedAssetRemote;
		}
		WebClientEvent event = this.clientSession.getCurrentEvent();
		// This flag is set here, so subclasses that read it in execute depend on this method
		// running first.
		isOwnerSelectActionMenu = DynamicAssetUtil.isOwnerSelectActionMenu(event);
		String assetNum = null;
		if (isOwnerSelectActionMenu) {
			AssetAppBean appBean = (AssetAppBean) app.getAppBean();
			MboRemote mbo = appBean.getMbo();
			assetNum = mbo.getString("assetnum");
		} else {
			assetNum = DynamicAssetUtil.getAssetNumFromEvent(this.clientSession.getCurrentEvent());
		}
		selectedAssetRemote = DynamicAssetUtil.getAssetRemoteForAssetNum(clientSession, assetNum);
		if (!WebClientRuntime.isNull(parentRelationship)) {
			// With a parent relationship, the bean binds to the related set of the first asset
			// found and not to the asset itself. An empty result set would fail here.
			selectedAssetRemote = selectedAssetRemote.getMbo(0).getMboSet(parentRelationship);
		}
		return selectedAssetRemote;
	}
}
