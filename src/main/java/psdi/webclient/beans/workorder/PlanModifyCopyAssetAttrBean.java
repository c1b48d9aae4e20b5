/*
 * Copies the specification rows in this bean's set onto the app record's auto attribute update
 * set, with the parent bean's record as the source work order. One handler copies asset specs and
 * the other copies CI specs. Errors are shown in a message box rather than thrown.
 */
package psdi.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.app.workorder.WORemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

public class PlanModifyCopyAssetAttrBean extends DataBean
{
    public int COPYASSETATTRSET() throws MXException, RemoteException
    {
        DataBean appBean = app.getAppBean();
        WORemote wo = (WORemote) appBean.getMbo();
        MboRemote assetwo = parent.getMbo();
        MboSetRemote locSpecSet =  getMboSet();
        try
        {
          wo.copyAssetSpecToAutoAttrUpdateSet(locSpecSet, assetwo);
        } catch (MXException mxe)
        {
          Utility.showMessageBox(sessionContext.getCurrentEvent(), mxe);
        }
        // This refresh and the queued refresh run even after a failed copy, because the catch
        // block does not return.
        DataBean autoattrupdate = app.getDataBean("massmove_allautoattrupdate1");
        autoattrupdate.refreshTable();
        sessionContext.queueRefreshEvent();
        return 1;
    }

    public int COPYCIATTRSET() throws MXException, RemoteException
    {
        DataBean appBean = app.getAppBean();
        WORemote wo = (WORemote) appBean.getMbo();
        MboRemote assetwo = parent.getMbo();
        MboSetRemote ciSpecSet =  getMboSet();
        try
        {
          wo.copyCISpecToAutoAttrUpdateSet(ciSpecSet, assetwo);
        } catch (MXException mxe)
        {
          Utility.showMessageBox(sessionContext.getCurrentEvent(), mxe);
        }
        // As with the asset copy, the CI table is refreshed whether or not the copy succeeded.
        DataBean autoattrupdate = app.getDataBean("massmove_allautoattrupdate3");
        autoattrupdate.refreshTable();   
        sessionContext.queueRefreshEvent();    
        return 1;
    }    
}
