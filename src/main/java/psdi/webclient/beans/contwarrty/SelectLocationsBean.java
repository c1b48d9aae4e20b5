/*
 * Lets the user pick locations for a warranty. The selectable list comes from the warranty view
 * that is parent of the assocassets_assetLoc_table bean, and execute copies the chosen set into
 * the contract's assets.
 */
package psdi.webclient.beans.contwarrty;

import java.rmi.RemoteException;

import psdi.app.contract.warranty.WarrantyViewRemote;
import psdi.app.location.LocationSetRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class SelectLocationsBean extends psdi.webclient.system.beans.DataBean
{
  protected MboSetRemote getMboSetRemote()
    throws MXException, RemoteException
  {
    // Supplies this bean's rows from the warranty view's location list instead of the default set.
    WarrantyViewRemote warrantyView = (WarrantyViewRemote) app.getDataBean( "assocassets_assetLoc_table" ).getParent().getMbo();
    return (LocationSetRemote) warrantyView.getLocationsList();
  }

  public int execute()
    throws MXException, RemoteException
  {
    WarrantyViewRemote warrantyView = (WarrantyViewRemote) app.getDataBean( "assocassets_assetLoc_table" ).getParent().getMbo();
    warrantyView.copyLocationsToContractAsset((LocationSetRemote) app.getDataBean( "selectwarrantylocations" ).getMboSet());
    // Events go to this bean, while the table refresh targets the associated table, whose rows the
    // copy has changed.
    structureChangedEvent(this);
    fireChildChangedEvent();
    app.getDataBean( "assocassets_assetLoc_table" ).refreshTable();
    sessionContext.queueRefreshEvent();
    return 1;
  }
}
