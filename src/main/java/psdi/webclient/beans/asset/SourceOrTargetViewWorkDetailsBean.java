/*
 * Shows the VIEWWOPMS records of an asset named by the current event instead of the inherited
 * owner. setupOwner looks the asset up only while owner is null and sets both owner and ownerBean.
 * getMboSetRemote calls setupOwner first, then caches the VIEWWOPMS set of the first asset in the
 * lookup.
 */
package psdi.webclient.beans.asset;

import java.rmi.RemoteException;

import psdi.app.asset.AssetSetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.beans.common.ViewWOPMsBeanAsset;

/**
 * Shows the work orders and PMs of the asset selected in the current event.
 */
public class SourceOrTargetViewWorkDetailsBean extends ViewWOPMsBeanAsset {
    private MboSetRemote assetRemote = null;
	private MboSetRemote viewWOPMSRemote = null;


    /**
     * Constructor
     */
    public SourceOrTargetViewWorkDetailsBean() {
	super();
    }

	protected void setupOwner() throws RemoteException, MXException {
		String assetNum = DynamicAssetUtil.getAssetNumFromEvent(this.clientSession.getCurrentEvent());
		if (owner == null) {
			assetRemote = (AssetSetRemote) DynamicAssetUtil.getAssetRemoteForAssetNum(clientSession, assetNum);
			owner = assetRemote.getMbo(0);
			try {
				// ownerBean is the data bean of the component that raised the event. Any
				// Throwable, such as a missing source component, falls back to the current
				// application's app bean.
				ownerBean = clientSession.getCurrentEvent()
						.getSourceComponentInstance().getDataBean();
			} catch (Throwable t) {
				ownerBean = clientSession.getCurrentApp().getAppBean();
			}
		}
	}

    /**
     * getMboSetRemote() - Get the VIEWWOPMS MboSetRemote.
     * @return The VIEWWOPMS MboSetRemote.
     */
    protected MboSetRemote getMboSetRemote() throws MXException,
	    RemoteException {

		setupOwner();
		if (viewWOPMSRemote == null) {
			// Once cached, this set is reused, so a later event naming another asset does not
			// replace it.
			viewWOPMSRemote = assetRemote.getMbo(0).getMboSet("VIEWWOPMS");
		}
		return viewWOPMSRemote;
	}
}
