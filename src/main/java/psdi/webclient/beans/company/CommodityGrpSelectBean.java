package psdi.webclient.beans.company;

import java.rmi.RemoteException;

import psdi.app.company.CompCommoditySetRemote;
import psdi.app.item.CommoditySetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

// pick selected CommodityGroups to save to the ContCommodity object;
public class CommodityGrpSelectBean extends DataBean
{

    /**
     * Returns the mbo set of the bean for the WebClient application to use
     * 
     * @return The MboSet object that has the data.
     */
    protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
    {
        // The set is narrowed to commodity groups only when the framework returned one. A null set
        // is passed straight through.
        CommoditySetRemote commoditySet = (CommoditySetRemote) super.getMboSetRemote();
        if (commoditySet != null)
            commoditySet.getCommodityGroupSet();
        return commoditySet;
    }

    public int execute() throws MXException, RemoteException
    {
        // update ContCommodity records based on selected Commodities

        // get mbo set from ContComodity
        CompCommoditySetRemote contCommoditySetRemote = ((CompCommoditySetRemote) app.getDataBean("commoditygroup").getMboSet());
        // update record on ContCommodity table to contain what we've
        // selected
        contCommoditySetRemote.copyFromCommodityGroupSet((CommoditySetRemote) app.getDataBean("selectcommodgrp").getMboSet());
        // After the copy, this dialog and its children redraw, the "commoditygroup" table reloads,
        // and a page refresh is queued so the copied groups show up.
        structureChangedEvent(this);
        fireChildChangedEvent();
        app.getDataBean("commoditygroup").fireDataChangedEvent();
        app.getDataBean("commoditygroup").refreshTable();
        sessionContext.queueRefreshEvent();
        return 1;
    }

}
