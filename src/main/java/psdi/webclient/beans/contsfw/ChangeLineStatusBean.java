/*
 * Dialog bean that hands the lines in the chgst bean's set to the parent SFW view for a status
 * change, then saves the parent.
 */
package psdi.webclient.beans.contsfw;

import java.rmi.RemoteException;

import psdi.app.contract.ContractLineSetRemote;
import psdi.app.contract.software.SFWViewRemote;
import psdi.util.MXException;

public class ChangeLineStatusBean extends psdi.webclient.system.beans.DataBean
{
  public int execute()
    throws MXException, RemoteException
  {
    SFWViewRemote swView = (SFWViewRemote) parent.getMbo();
    // With no parent record, nothing changes and nothing is saved.
    if( swView != null )
    {
      swView.changeLineStatus((ContractLineSetRemote) app.getDataBean( "chgst" ).getMboSet());
      parent.save();
      return 1;
    }
    return 1;
  }
}
