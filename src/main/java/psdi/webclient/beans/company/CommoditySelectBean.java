package psdi.webclient.beans.company;

import java.rmi.RemoteException;

import psdi.app.company.CompCommoditySetRemote;
import psdi.app.item.CommoditySetRemote;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

// pick selected Commodities to save to the ContCommodity object;
public class CommoditySelectBean extends DataBean
{

    /**
     * Returns the mbo set of the bean for the WebClient application to use
     * 
     * @return The MboSet object that has the data.
     */
    protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
    {
        // Which commodities are listed depends on the row that is current in the "commoditygroup"
        // table.
        MboSetRemote contCommoditySetRemote = app.getDataBean("commoditygroup").getMboSet();
        MboRemote parentMbo = contCommoditySetRemote.getMbo(contCommoditySetRemote.getCurrentPosition());
        CommoditySetRemote commoditySet = (CommoditySetRemote) super.getMboSetRemote();
        // With no current group row, or a blank commodity on it, the set is emptied. This keeps
        // codes from a previously chosen group from showing.
        if (parentMbo == null)
        {
            commoditySet.emptyCommoditySet();
            return commoditySet;
        }
        String parentCommGroup = parentMbo.getString("commodity");
        if (parentCommGroup.equals(""))
        {
            commoditySet.emptyCommoditySet();
            return commoditySet;
        }
        // Otherwise only the codes that belong to the current group are loaded.
        commoditySet.getCommodityCodeSet(parentCommGroup);
        return commoditySet;
    }

    public int execute() throws MXException, RemoteException
    {
        // update ContCommodity records based on selected Commodities

        CompCommoditySetRemote contCommoditySetRemote = ((CompCommoditySetRemote) app.getDataBean("commoditygroup").getMboSet());
        // Without a current group row there is nothing to attach the selection to, so the dialog
        // closes and no rows change.
        MboRemote parentMbo = contCommoditySetRemote.getMbo(contCommoditySetRemote.getCurrentPosition());
        if (parentMbo == null)
            return 1;
        CompCommoditySetRemote childContCommoditySetRemote = ((CompCommoditySetRemote) app.getDataBean("commodity").getMboSet());
        // update commodity table tied to ContCommodity on selected
        // CommodityGroup
        childContCommoditySetRemote.copyFromCommodityCodeSet((CommoditySetRemote) app.getDataBean("selectcommodities").getMboSet(), parentMbo.getString("commodity"));
        // Redraws the dialog and the "commodity" table, then queues a page refresh so the copied
        // codes appear under their group.
        structureChangedEvent(this);
        fireChildChangedEvent();
        app.getDataBean("commodity").refreshTable();
        sessionContext.queueRefreshEvent();
        return 1;
    }

}
