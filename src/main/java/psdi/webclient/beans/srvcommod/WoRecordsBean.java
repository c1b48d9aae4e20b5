/*
 * Related-work-orders bean for the commodity group: initialize filters by commodity group with an
 * empty commodity, and getMboSetRemote reads COMMWOGRP from the application data source's current
 * record. When that record is a work order, it is excluded by workorderid.
 */
package psdi.webclient.beans.srvcommod;

import java.rmi.RemoteException;

import psdi.app.workorder.WORemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.beans.common.RelateBean;
import psdi.webclient.system.beans.DataBean;
import psdi.webclient.system.controller.Utility;

public class WoRecordsBean extends RelateBean
{

    public WoRecordsBean() {}

    protected void initialize()
        throws MXException, RemoteException
    {
        String commodity = null;
        // In the srvcommod application the code comes from the commodity field, elsewhere from
        // commoditygroup; a value of C1 yields the filters commoditygroup=C1 and commodity=~NULL~.
        if(app.getApp().equals("srvcommod"))
            commodity = app.getBeanForApp().getString("commodity");
        else
            commodity = app.getBeanForApp().getString("commoditygroup");
        // The QBE is reset first so only these two filters apply.
        resetQbe();
        setQbe("commoditygroup", commodity);
        setQbe("commodity", "~NULL~");
    }

    protected MboSetRemote getMboSetRemote()
        throws MXException, RemoteException
    {
        DataBean appBean = Utility.getDataSource(sessionContext, app.getAppHandler());
        MboSetRemote commWOGRPSet = appBean.getMbo().getMboSet("COMMWOGRP");
        WORemote woRemote = null;
        // The workorderid exclusion is added only for WORKORDER-based records; other records get
        // the unfiltered related set.
        if(appBean.getMbo().isBasedOn("WORKORDER"))
        {
            woRemote = (WORemote)app.getAppBean().getMbo();
            // Example: workorderid 300 gives the clause "workorderid != 300".
            commWOGRPSet.setWhere("workorderid != " +  woRemote.getInt("workorderid"));
        }
        return commWOGRPSet;
    }

}
