/*
 * Backs a release-PO dialog. execute creates a release on the parent SFW view from the
 * createrepo_contractlinestable rows and saves the parent. autonumber fills the PO key on the
 * dialog's own record.
 */
package psdi.webclient.beans.contsfw;

import java.rmi.RemoteException;

import psdi.app.contract.ContractLineSetRemote;
import psdi.app.contract.software.SFWViewRemote;
import psdi.app.contract.virtual.CreateRelInputRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;

public class CreateRelPOBean extends psdi.webclient.system.beans.DataBean
{
  public int execute()
    throws MXException, RemoteException
  {
    SFWViewRemote swView = (SFWViewRemote) parent.getMbo();
    if( swView != null )
    {
      MboRemote releasePO = swView.createRelease((ContractLineSetRemote) app.getDataBean( "createrepo_contractlinestable" ).getMboSet());
      // Saving follows createRelease, so whatever that call changed is written in this save.
      parent.save();
      releasePO.getUniqueIDValue();
      return 1;
    }
    return 1;
  }

  public int autonumber()
    throws MXException, RemoteException
  {
    CreateRelInputRemote thisMbo = (CreateRelInputRemote) getMbo();
    thisMbo.setPOAutoKey();
    structureChangedEvent(this);
    fireChildChangedEvent();
    refreshTable();
    sessionContext.queueRefreshEvent();
    return 1;
  }
}
