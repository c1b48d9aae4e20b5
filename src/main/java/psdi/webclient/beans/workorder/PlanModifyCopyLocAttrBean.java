/*
 * Copies the location specification rows in this bean's set onto the app record's auto attribute
 * update set, with the parent bean's record as the source. Errors are shown, not thrown.
 */
package psdi.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.app.workorder.WORemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

public class PlanModifyCopyLocAttrBean extends DataBean
{
    public int COPYLOCATTRSET() throws MXException, RemoteException
    {
        // The app record is found through the app handler's data source rather than through
        // app.getAppBean().
        DataBean appBean = Utility.getDataSource(sessionContext, app.getAppHandler());
        WORemote wo = (WORemote) appBean.getMbo();
        MboRemote assetwo = parent.getMbo();
        MboSetRemote assetSpecSet =  getMboSet();

        try
        {
          wo.copyLocSpecToAutoAttrUpdateSet(assetSpecSet, assetwo);
        } catch (MXException mxe)
        {
          Utility.showMessageBox(sessionContext.getCurrentEvent(), mxe);
        }      
        // Runs after a failed copy as well, since errors are only shown.
        DataBean autoattrupdate = app.getDataBean("massmove_allautoattrupdate2");
        autoattrupdate.refreshTable();
        sessionContext.queueRefreshEvent();
        return 1;
    }
}
