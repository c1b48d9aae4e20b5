/*
 * Backs an RFQ-creation dialog. execute builds an RFQ on the parent SFW view from the
 * createrfq_contractlinestable rows and saves the parent. autonumber fills the RFQ key on the
 * dialog's own record.
 */
package psdi.webclient.beans.contsfw;

import java.rmi.RemoteException;

import psdi.app.contract.ContractLineSetRemote;
import psdi.app.contract.software.SFWViewRemote;
import psdi.app.contract.virtual.CreateRelInputRemote;
import psdi.util.MXException;

public class CreateRFQBean extends psdi.webclient.system.beans.DataBean
{
  public int execute()
    throws MXException, RemoteException
  {
    SFWViewRemote swView = (SFWViewRemote) parent.getMbo();
    if( swView != null )
    {
      swView.createRFQ((ContractLineSetRemote) app.getDataBean( "createrfq_contractlinestable" ).getMboSet());
      parent.save();
      return 1;
    }
    return 1;
  }

  public int autonumber()
    throws MXException, RemoteException
  {
    CreateRelInputRemote thisMbo = (CreateRelInputRemote) getMbo();
    thisMbo.setRFQAutoKey();
    // The key was set in place, so listeners and the table are told and a page refresh is queued
    // to show it.
    structureChangedEvent(this);
    fireChildChangedEvent();
    refreshTable();
    sessionContext.queueRefreshEvent();
    return 1;
  }
}
