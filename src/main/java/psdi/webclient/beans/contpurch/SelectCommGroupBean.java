/*
 * Backs a commodity-group picker for purchase contracts. getMboSetRemote loads the group list
 * shown in the dialog. execute copies the groups the user chose into the contract's groups grid
 * and then refreshes it.
 */
package psdi.webclient.beans.contpurch;

import java.rmi.RemoteException;

import psdi.app.contract.ContCommoditySetRemote;
import psdi.app.item.CommoditySetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class SelectCommGroupBean extends DataBean
{
  @Override
public int execute()
    throws MXException, RemoteException
  {
    ContCommoditySetRemote contCommoditySetRemote = (ContCommoditySetRemote)app.getDataBean("commcode_grid1_1_1_CommodityGroupsTable").getMboSet();
    CommoditySetRemote selectedGroups = (CommoditySetRemote)app.getDataBean("selectcommodgrp").getMboSet();
    contCommoditySetRemote.copyFromCommodityGroupSet(selectedGroups);
    structureChangedEvent(this);
    fireChildChangedEvent();
    // The groups grid bean gets a data-changed event before its redraw and the queued page
    // refresh, so the copied rows replace what the grid showed.
    app.getDataBean("commcode_grid1_1_1_CommodityGroupsTable").fireDataChangedEvent();
    app.getDataBean("commcode_grid1_1_1_CommodityGroupsTable").refreshTable();
    sessionContext.queueRefreshEvent();
    return 1;
  }

  @Override
protected MboSetRemote getMboSetRemote()
    throws MXException, RemoteException
  {
    CommoditySetRemote commoditySetRemote = (CommoditySetRemote)super.getMboSetRemote();
    // The framework-built set is reloaded to hold commodity groups before the dialog shows it.
    commoditySetRemote.getCommodityGroupSet();
    return commoditySetRemote;
  }

}
