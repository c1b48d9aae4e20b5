/*
 * Drives a commodity-code picker tied to whichever commodity group row is current in the groups
 * grid. getMboSetRemote builds the picker's list from that row's commodity value. execute copies
 * the chosen codes into the codes grid under the same group and then redraws the screen. Both
 * methods read the groups grid's current position, so a group row must be current when the dialog
 * opens and again when it is confirmed.
 */
package psdi.webclient.beans.contmaster;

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
public int execute()
    throws MXException, RemoteException
  {
    ContCommoditySetRemote groupSetRemote = (ContCommoditySetRemote)app.getDataBean("commcode_grid1_1_1_CommodityGroupsTable").getMboSet();
    // The current group row is the group the chosen codes will belong to. With no current row
    // there is nothing to attach them to, so the handler ends without copying.
    MboRemote currentMbo = groupSetRemote.getMbo(groupSetRemote.getCurrentPosition());
    if(currentMbo == null)
      return 1;
    ContCommoditySetRemote codeSetRemote = (ContCommoditySetRemote)app.getDataBean("commcode_grid1_1_1_CommodityCodesTable").getMboSet();
    CommoditySetRemote commoditySetRemote = (CommoditySetRemote)app.getDataBean("selectcommodities").getMboSet();
    // The group's commodity value is passed with the selection so each copied code is recorded
    // under that group.
    codeSetRemote.copyFromCommodityCodeSet(commoditySetRemote, currentMbo.getString("commodity"));
    // Structure and child change events update this dialog's bean before the codes grid is redrawn
    // and a page refresh is queued.
    structureChangedEvent(this);
    fireChildChangedEvent();
    app.getDataBean("commcode_grid1_1_1_CommodityCodesTable").refreshTable();
    sessionContext.queueRefreshEvent();
    return 1;
  }

  @Override
protected MboSetRemote getMboSetRemote()
    throws MXException, RemoteException
  {
    MboSetRemote mboSetRemote = app.getDataBean("commcode_grid1_1_1_CommodityGroupsTable").getMboSet();
    MboRemote mbo = mboSetRemote.getMbo(mboSetRemote.getCurrentPosition());
    CommoditySetRemote commoditySetRemote = (CommoditySetRemote)super.getMboSetRemote();
    if(mbo == null)
    {
      // With no current group row the list is emptied rather than left holding every code.
      commoditySetRemote.emptyCommoditySet();
      return commoditySetRemote;
    } else
    {
      String parentCommGroup = mbo.getString("commodity");
      // A blank commodity value is treated like a missing row: for example, a new group row whose
      // commodity is still blank gives an empty picker.
      if(parentCommGroup.equals(""))
      {
        commoditySetRemote.emptyCommoditySet();
        return commoditySetRemote;
      } else
      {
        commoditySetRemote.getCommodityCodeSet(parentCommGroup);
        return commoditySetRemote;
      }
    }
  }

}
