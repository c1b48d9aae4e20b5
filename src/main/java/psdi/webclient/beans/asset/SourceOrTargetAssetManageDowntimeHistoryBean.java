/*
 * Saves downtime history for an asset found through the inherited source-or-target lookup. When
 * getMboSetRemote has flagged the owner's select action menu, it runs the standard execute
 * instead. So getMboSetRemote must have run before execute for the flag to be set. In the other
 * case, the mandwntime_view_assetstatus set is saved and executed, then this bean and the asset
 * application bean are saved.
 */
package psdi.webclient.beans.asset;

import java.rmi.RemoteException;

import psdi.app.asset.virtual.ModDowntimeHistSet;
import psdi.util.MXException;

/**
 * Manages downtime history
 */
public class SourceOrTargetAssetManageDowntimeHistoryBean extends SourceOrTargetAssetBean {

    /**
     * Constructor
     */
    public SourceOrTargetAssetManageDowntimeHistoryBean() {
    }

    /**
     * Execute bean
     */
    public synchronized int execute() throws MXException, RemoteException {
    
    	if(isOwnerSelectActionMenu){
    		return super.execute();
    	}
    
    	try {
	    	ModDowntimeHistSet remoteset = (ModDowntimeHistSet)app.getDataBean("mandwntime_view_assetstatus").getMboSet();
			remoteset.save();
	        remoteset.execute();
		} catch (Exception ex) {
			// The stack trace is printed, then MX and remote exceptions are rethrown unchanged.
			ex.printStackTrace();
			if (ex instanceof MXException) {
				throw (MXException) ex;
			}
			if (ex instanceof RemoteException) {
				throw (RemoteException) ex;
			}
			throw (RuntimeException) ex;
		}
        save();
        saveAssetAppBean();
        return EVENT_HANDLED;
    }
    
	protected void saveAssetAppBean() throws RemoteException, MXException {
		AssetAppBean appBean = (AssetAppBean) app.getAppBean();
		appBean.SAVE();
	}
}
