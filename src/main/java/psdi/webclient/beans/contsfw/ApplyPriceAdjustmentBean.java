/*
 * Dialog bean for the parent SFW view record. execute applies pricing to the lines and saves the
 * parent. applyPrice adjusts prices from the rows of the applyprad_contractline_table bean, then
 * redraws that table.
 */
package psdi.webclient.beans.contsfw;

import java.rmi.RemoteException;

import psdi.app.contract.ContractLineSetRemote;
import psdi.app.contract.software.SFWViewRemote;
import psdi.util.MXException;

public class ApplyPriceAdjustmentBean extends psdi.webclient.system.beans.DataBean
{
  public int execute()
    throws MXException, RemoteException
  {
    ((SFWViewRemote) parent.getMbo()).applyPriceToLines();
    // The save runs after applyPriceToLines, so the line changes are in place before the parent is
    // saved.
    parent.save();
    return 1;
  }

  public int applyPrice()
    throws MXException, RemoteException
  {
    SFWViewRemote swView = (SFWViewRemote) parent.getMbo();
    if( swView != null )
    {
      swView.applyPriceAdjustment((ContractLineSetRemote) app.getDataBean( "applyprad_contractline_table" ).getMboSet());
      app.getDataBean( "applyprad_contractline_table" ).refreshTable();
      sessionContext.queueRefreshEvent();
      return 1;
    }
    return 1;
  }
}
