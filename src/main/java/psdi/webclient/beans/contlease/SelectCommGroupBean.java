/*
 * Commodity group selection dialog. getMboSetRemote limits the superclass's set to commodity
 * groups. execute copies the groups chosen in the "selectcommodgrp" bean into the
 * "commcode_grid1_1_1_CommodityGroupsTable" bean's set, then fires change events and redraws that
 * table.
 */
package psdi.webclient.beans.contlease;

import java.rmi.RemoteException;

import psdi.app.contract.ContCommoditySetRemote;
import psdi.app.item.CommoditySetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class SelectCommGroupBean extends DataBean
{
	@Override
	public int execute() throws MXException, RemoteException
	{
		ContCommoditySetRemote contCommoditySetRemote = ((ContCommoditySetRemote)app.getDataBean("commcode_grid1_1_1_CommodityGroupsTable").getMboSet());
		// The copy goes into the set held by the groups table bean.
		contCommoditySetRemote.copyFromCommodityGroupSet((CommoditySetRemote) app.getDataBean("selectcommodgrp").getMboSet());
		
		this.structureChangedEvent(this);
		this.fireChildChangedEvent();

		// A data change event is fired on the groups table before it is redrawn and a page refresh
		// is queued.
		app.getDataBean("commcode_grid1_1_1_CommodityGroupsTable").fireDataChangedEvent();
		app.getDataBean("commcode_grid1_1_1_CommodityGroupsTable").refreshTable();
  	    sessionContext.queueRefreshEvent();
  		
  		return 1;
	}

	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		CommoditySetRemote commoditySet = (CommoditySetRemote) super.getMboSetRemote();
		// The base set from the superclass is narrowed to commodity groups before it is returned.
		commoditySet.getCommodityGroupSet();
		
		return commoditySet;
	}
}
