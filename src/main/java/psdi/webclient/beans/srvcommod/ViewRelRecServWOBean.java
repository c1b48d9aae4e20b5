/*
 * Related-work-orders bean for a commodity: it reads COMMWO from the application data source's
 * current record. When that record is WORKORDER-based, the work order itself is removed from the
 * list by workorderid.
 */
package psdi.webclient.beans.srvcommod;

import java.rmi.RemoteException;

import psdi.app.workorder.WORemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.beans.common.RelateBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

public class ViewRelRecServWOBean extends RelateBean
{

    public ViewRelRecServWOBean() {}

    protected MboSetRemote getMboSetRemote()
        throws MXException, RemoteException
    {
        DataBean appBean = Utility.getDataSource(sessionContext, app.getAppHandler());
        MboSetRemote commWOSet = appBean.getMbo().getMboSet("COMMWO");
        WORemote woRemote = null;
        // Only WORKORDER-based records get the exclusion; other records return the full related
        // set.
        if(appBean.getMbo().isBasedOn("WORKORDER"))
        {
			woRemote = (WORemote)app.getAppBean().getMbo();
			// Example: workorderid 300 gives "workorderid != 300".
			commWOSet.setWhere("workorderid != " +  woRemote.getInt("workorderid"));
        }
        return commWOSet;
    }

}
