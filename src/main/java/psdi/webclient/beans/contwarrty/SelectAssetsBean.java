/*
 * Lets the user pick assets for a warranty. The selectable list comes from the warranty view that
 * is parent of the assocassets_assetLoc_table bean, and execute copies the chosen set into the
 * contract's assets.
 */
package psdi.webclient.beans.contwarrty;

import java.rmi.RemoteException;

import psdi.app.asset.AssetSetRemote;
import psdi.app.contract.warranty.WarrantyViewRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

public class SelectAssetsBean extends psdi.webclient.system.beans.DataBean
{
  /**
   * Supplies this bean's rows from the warranty view's asset list instead of the default set.
   */
  protected MboSetRemote getMboSetRemote()
    throws MXException, RemoteException
  {
    WarrantyViewRemote warrantyView = (WarrantyViewRemote) app.getDataBean( "assocassets_assetLoc_table" ).getParent().getMbo();
    return (AssetSetRemote) warrantyView.getAssetList();
  }

  public int execute()
    throws MXException, RemoteException
  {
    WarrantyViewRemote warrantyView = (WarrantyViewRemote) app.getDataBean( "assocassets_assetLoc_table" ).getParent().getMbo();
    warrantyView.copyAssetsToContractAsset((AssetSetRemote) app.getDataBean( "selectwarrantyassets" ).getMboSet());
    structureChangedEvent(this);
    fireChildChangedEvent();
    app.getDataBean( "assocassets_assetLoc_table" ).refreshTable();
    sessionContext.queueRefreshEvent();
    return 1;
  }
}
