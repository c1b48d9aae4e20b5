/*
 * Confirms a line status change for a purchase contract by passing the lines in the dialog's table
 * to the parent contract's status change, then saving the parent so the new statuses are stored.
 */
package psdi.webclient.beans.contpurch;

import java.rmi.RemoteException;

import psdi.app.contract.ContractLineSetRemote;
import psdi.app.contract.purch.PurchViewRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class ChangeLineStatusBean extends DataBean
{

  public ChangeLineStatusBean()
  {
  }

  @Override
public int execute()
    throws MXException, RemoteException
  {
    PurchViewRemote purchviewremote = (PurchViewRemote)parent.getMbo();
    ContractLineSetRemote contractlinesetremote = (ContractLineSetRemote)app.getDataBean("chgst").getMboSet();
    purchviewremote.changeLineStatus(contractlinesetremote);
    parent.save();
    return 1;
  }
}
