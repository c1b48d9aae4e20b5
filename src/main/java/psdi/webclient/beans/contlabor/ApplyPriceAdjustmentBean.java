/*
 * Dialog bean that applies a price adjustment to labor contract lines, with a LaborViewRemote as
 * the parent record. applyPrice passes the craft rate set of the "applyprad_contractline_table"
 * bean to the view and redraws that table. execute applies the price to the lines and saves the
 * parent.
 */
package psdi.webclient.beans.contlabor;

import java.rmi.RemoteException;

import psdi.app.contract.labor.LaborViewRemote;
import psdi.app.craft.CraftRateSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class ApplyPriceAdjustmentBean extends DataBean
{

	@Override
	public int execute() throws MXException, RemoteException
	{
		LaborViewRemote laborView = (LaborViewRemote) parent.getMbo();
		((LaborViewRemote) parent.getMbo()).applyPriceToLines();
		// The lines changed by applyPriceToLines are saved through the parent bean.
		parent.save();
		return 1;
	}

	public int applyPrice() throws MXException, RemoteException
	{
		LaborViewRemote laborView = (LaborViewRemote) parent.getMbo();
		// pick up mbos selected from table
		laborView.applyPriceAdjustment((CraftRateSetRemote) app.getDataBean("applyprad_contractline_table").getMboSet());
		// refresh table
		app.getDataBean("applyprad_contractline_table").refreshTable();
		sessionContext.queueRefreshEvent();
		return 1;
	}

}
