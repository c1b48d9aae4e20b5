/*
 * Commodity code selection dialog tied to the current row of the commodity groups table.
 * getMboSetRemote fills the list with the codes of that row's commodity group, or empties it when
 * there is no current row or the commodity is blank. execute copies the chosen codes from the
 * "selectcommodities" bean into the commodity codes table under the current group, then redraws
 * it.
 */
package psdi.webclient.beans.contlease;

import java.rmi.RemoteException;

import psdi.app.contract.ContCommoditySetRemote;
import psdi.app.item.CommoditySetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class SelectCommCodeBean extends DataBean
{
	@Override
	public int execute() throws MXException, RemoteException
	{
		ContCommoditySetRemote contCommoditySetRemote = ((ContCommoditySetRemote)app.getDataBean("commcode_grid1_1_1_CommodityGroupsTable").getMboSet());
		
        // A null result means there is no current group row; nothing is copied and 1 is returned.
        MboRemote currentMbo = contCommoditySetRemote.getMbo(contCommoditySetRemote.getCurrentPosition());
        if(currentMbo == null)
        {
            return 1;
        }
    
		ContCommoditySetRemote childContCommoditySetRemote = ((ContCommoditySetRemote)app.getDataBean("commcode_grid1_1_1_CommodityCodesTable").getMboSet());

		// The current group's "commodity" value is passed so the copied codes are filed under that
		// group.
		childContCommoditySetRemote.copyFromCommodityCodeSet((CommoditySetRemote) app.getDataBean("selectcommodities").getMboSet(), currentMbo.getString("commodity"));
		
		// Change events are fired before the codes table is redrawn.
		this.structureChangedEvent(this);
		this.fireChildChangedEvent();

		app.getDataBean("commcode_grid1_1_1_CommodityCodesTable").refreshTable();
  	    sessionContext.queueRefreshEvent();
  		
  		return 1;
	}

	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		//current commodity being used
		MboSetRemote contCommoditySetRemote = (app.getDataBean("commcode_grid1_1_1_CommodityGroupsTable").getMboSet());
        // The same current row of the groups table decides which codes are offered here.
        MboRemote currentMbo = contCommoditySetRemote.getMbo(contCommoditySetRemote.getCurrentPosition());
		
		// The superclass builds the base set, which is then either emptied or limited to one
		// group.
		CommoditySetRemote commoditySet = (CommoditySetRemote) super.getMboSetRemote();
		
        if(currentMbo == null)
        {
        	commoditySet.emptyCommoditySet();
        	return commoditySet;
        }
        
        
        String parentCommGroup = currentMbo.getString("commodity");
        
        // A blank commodity is handled like a missing row: the list is emptied, not filled.
        if(parentCommGroup.equals(""))
        {
        	commoditySet.emptyCommoditySet();
        	return commoditySet;
        }
		
		commoditySet.getCommodityCodeSet(parentCommGroup);
		
		return commoditySet;
	}
}
