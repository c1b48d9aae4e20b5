/*
 * Application bean for change work orders. On start-up, outside app-link mode, it limits the list
 * to non-task, non-history records, and it can create a change from the current record.
 */
package psdi.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.app.workorder.WORemote;
import psdi.app.workorder.WOSetRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.util.MXFormat;
import psdi.util.MXSession;
import psdi.webclient.system.beans.DataBean;

public class ChangeAppBean extends WOAppBean
{
    public void initializeApp() throws MXException, RemoteException 
    {
        if (app.inAppLinkMode() == false)
        {        
            DataBean resultsBean = app.getResultsBean();
            WOSetRemote woset = (WOSetRemote) resultsBean.getMboSet();
            MXSession mxsession = sessionContext.getMXSession();

            /*Only non-task, non-history records are listed.*/
            String noneValue = MXFormat.getDisplayNoValue(mxsession.getLocale());        
            resultsBean.setQbe("istask", noneValue);
            resultsBean.setQbe("historyflag", noneValue);
            resultsBean.reset();
        }
        super.initializeApp();
    }

    public int createChange() throws MXException, RemoteException 
    {
        WORemote woRemote = (WORemote) getMbo(); 
        MboRemote newMbo = woRemote.createChange();

        // After creating the change, the new record is looked up in this bean by its workorderid
        // before the refresh is queued.
        long uid = newMbo.getInt("workorderid");
        getMboForUniqueId(uid);
        
        sessionContext.queueRefreshEvent();
        return 1;
    }
}
