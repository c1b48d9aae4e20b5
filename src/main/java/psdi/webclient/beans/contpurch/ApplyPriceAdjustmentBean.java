/*
 * Handles the price-adjustment dialog for the purchase contract held by the parent bean. execute
 * applies the parent record's price to its lines and saves the parent in the same call. applyPrice
 * applies the adjustment to the lines in the dialog's contract-line table and redraws that table.
 */
package psdi.webclient.beans.contpurch;

import java.rmi.RemoteException;

import psdi.app.contract.ContractLineSetRemote;
import psdi.app.contract.purch.PurchViewRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class ApplyPriceAdjustmentBean extends DataBean
{

  public ApplyPriceAdjustmentBean()
  {
  }

  @Override
public int execute()
    throws MXException, RemoteException
  {
	  // Apply and save automatically
    PurchViewRemote purchviewremote = (PurchViewRemote)parent.getMbo();
    
	  PurchViewRemote pvr = (PurchViewRemote) parent.getMbo();
	  pvr.applyPriceToLines();
	  parent.save();
    
    return 1;
  }

  public int applyPrice()
    throws MXException, RemoteException
  {
    PurchViewRemote purchviewremote = (PurchViewRemote)parent.getMbo();
    ContractLineSetRemote contractlinesetremote = (ContractLineSetRemote)app.getDataBean("applyprad_contractline_table").getMboSet();
    // Only the lines held by the dialog's table are handed over. Unlike execute, no save is made
    // here.
    purchviewremote.applyPriceAdjustment(contractlinesetremote);
    app.getDataBean("applyprad_contractline_table").refreshTable();
    sessionContext.queueRefreshEvent();
    return 1;
  }
}
