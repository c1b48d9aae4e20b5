/*
 * Dialog bean that applies a price adjustment to lease contract lines, with a LeaseViewRemote as
 * the parent record. applyPrice passes the contract line set of the "applyprad_contractline_table"
 * bean to the view and redraws that table. execute applies the price to the lines and saves the
 * parent.
 */
package psdi.webclient.beans.contlease;

import java.rmi.RemoteException;

import psdi.app.contract.ContractLineSetRemote;
import psdi.app.contract.lease.LeaseViewRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class ApplyPriceAdjustmentBean extends DataBean
{

	@Override
	public int execute() throws MXException, RemoteException
	{
		LeaseViewRemote leaseView = (LeaseViewRemote) parent.getMbo();
		((LeaseViewRemote) parent.getMbo()).applyPriceToLines();
		// The lines changed by applyPriceToLines are saved through the parent bean.
		parent.save();
		return 1;
	}

	public int applyPrice() throws MXException, RemoteException
	{
		LeaseViewRemote leaseView = (LeaseViewRemote) parent.getMbo();
		// pick up mbos selected from table
		leaseView.applyPriceAdjustment((ContractLineSetRemote) app.getDataBean("applyprad_contractline_table").getMboSet());
		// refresh table
		app.getDataBean("applyprad_contractline_table").refreshTable();
		sessionContext.queueRefreshEvent();
		return 1;
	}

}
