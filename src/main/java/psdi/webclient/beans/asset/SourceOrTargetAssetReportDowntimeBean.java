/*
 * Binds to the downtime records of an asset named by the current event, reached through
 * parentRelationship. When the dialog was opened from the owner's select action menu, it binds to
 * the default set instead. In both cases the asset application bean is saved when the set is first
 * resolved. The set is cached in downtime, so the event is read only once per bean. execute
 * depends on the flag set here: in the menu case it runs the standard execute, otherwise it saves
 * this bean and then saves and executes its DowntimeReportSet.
 */
package psdi.webclient.beans.asset;

import java.rmi.RemoteException;

import psdi.app.asset.virtual.DowntimeReportSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

/**
 * Reports downtime data
 */
public class SourceOrTargetAssetReportDowntimeBean extends DataBean {
    protected boolean isOwnerSelectActionMenu = false;
	private MboSetRemote downtime =  null;
	
    /**
     * Constructor
     */
    public SourceOrTargetAssetReportDowntimeBean() {
    }

    /**
     * Returns the downtime set of the selected asset.
     */
    protected MboSetRemote getMboSetRemote() throws MXException, RemoteException {
		if (downtime != null) {
			return downtime;
		}
		if (DynamicAssetUtil.isOwnerSelectActionMenu(this.clientSession.getCurrentEvent())) {
    		isOwnerSelectActionMenu = true;
    		saveAssetAppBean();
    		downtime = super.getMboSetRemote();
    		return downtime;
    	}

    	String assetNum = DynamicAssetUtil.getAssetNumFromEvent(this.clientSession.getCurrentEvent());
		MboSetRemote assetSet = DynamicAssetUtil.getAssetRemoteForAssetNum(clientSession, assetNum);
		// Requires the lookup to return at least one asset, because only the first record is used.
		downtime = assetSet.getMbo(0).getMboSet(parentRelationship);
		saveAssetAppBean();
		return downtime;
    }
	
	protected void saveAssetAppBean() throws RemoteException, MXException {
		AssetAppBean appBean = (AssetAppBean) app.getAppBean();
		appBean.SAVE();
	}

    /**
     * Execute bean
     */
    public synchronized int execute() throws MXException, RemoteException {
    	if(isOwnerSelectActionMenu){
    		return super.execute();
    	}

    	save();
    	// The set behind this bean's id must be a DowntimeReportSet for the cast to succeed. It is
    	// saved before execute runs on it.
    	DowntimeReportSet remoteset = (DowntimeReportSet)app.getDataBean(getId()).getMboSet();
        remoteset.save();
        remoteset.execute();
        return EVENT_HANDLED;
    }
}
