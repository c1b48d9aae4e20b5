/*
 * Backs the dialog that creates an RFQ from lines of the purchase contract held by the parent
 * bean. execute passes the lines in the dialog's table to the contract's RFQ creation and then
 * saves the parent. autonumber asks the dialog's input record for an RFQ key and redraws the
 * dialog so the new value appears.
 */
package psdi.webclient.beans.contpurch;

import java.rmi.RemoteException;

import psdi.app.contract.ContractLineSetRemote;
import psdi.app.contract.purch.PurchViewRemote;
import psdi.app.contract.virtual.CreateRelInputRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class CreateRFQBean extends DataBean
{
  @Override
public int execute()
    throws MXException, RemoteException
  {
    PurchViewRemote purchViewRemote = (PurchViewRemote)parent.getMbo();
    ContractLineSetRemote contractLineSetRemote = (ContractLineSetRemote)app.getDataBean("createrfq_contractlinestable").getMboSet();
    purchViewRemote.createRFQ(contractLineSetRemote);
    parent.save();
    return 1;
  }

  public int autonumber()
    throws MXException, RemoteException
  {
    CreateRelInputRemote inputRemote = (CreateRelInputRemote)getMbo();
    inputRemote.setRFQAutoKey();
    structureChangedEvent(this);
    fireChildChangedEvent();
    refreshTable();
    sessionContext.queueRefreshEvent();
    return 1;
  }
}
