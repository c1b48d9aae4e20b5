/*
 * Backs the dialog that creates a release purchase order from lines of the purchase contract held
 * by the parent bean. execute creates the release from the lines in the dialog's table and then
 * saves the parent. autonumber fills in the PO key on the dialog's input record.
 */
package psdi.webclient.beans.contpurch;

import java.rmi.RemoteException;

import psdi.app.contract.ContractLineSetRemote;
import psdi.app.contract.purch.PurchViewRemote;
import psdi.app.contract.virtual.CreateRelInputRemote;
import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class CreateRelPOBean extends DataBean
{
  public CreateRelPOBean()
  {
  }

  @Override
public int execute()
    throws MXException, RemoteException
  {
    PurchViewRemote purchviewremote = (PurchViewRemote)parent.getMbo();
    ContractLineSetRemote contractlinesetremote = (ContractLineSetRemote)app.getDataBean("createrepo_contractlinestable").getMboSet();
    // The release is built only from the lines held by the dialog's table.
    MboRemote releasePO = purchviewremote.createRelease(contractlinesetremote);
    parent.save();
    releasePO.getUniqueIDValue();
    return 1;
  }

  public int autonumber()
    throws MXException, RemoteException
  {
    CreateRelInputRemote createrelinputremote = (CreateRelInputRemote)getMbo();
    createrelinputremote.setPOAutoKey();
    // The change events, table refresh and queued page refresh redraw the open dialog so the
    // generated key is visible.
    structureChangedEvent(this);
    fireChildChangedEvent();
    refreshTable();
    sessionContext.queueRefreshEvent();
    return 1;
  }
}
