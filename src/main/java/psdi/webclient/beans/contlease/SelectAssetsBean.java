/*
 * Asset selection dialog for a lease contract. Its list comes from the lease view that is the
 * parent record of the "associatedassets_assetloc_table" bean. OK copies the chosen assets into
 * that contract.
 */
package psdi.webclient.beans.contlease;

import java.rmi.RemoteException;

import psdi.app.asset.AssetSetRemote;
import psdi.app.contract.lease.LeaseViewRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.DataBean;

public class SelectAssetsBean extends DataBean
{
	@Override
	protected MboSetRemote getMboSetRemote() throws MXException, RemoteException
	{
		// The rows offered are the lease view's own asset list, not a set built by the superclass.
		LeaseViewRemote leaseView = (LeaseViewRemote)app.getDataBean("associatedassets_assetloc_table").getParent().getMbo();

		return (AssetSetRemote)leaseView.getAssetList();
	}

	@Override
	public int execute() throws MXException, RemoteException
	{
		LeaseViewRemote leaseView = (LeaseViewRemote) app.getDataBean("associatedassets_assetloc_table").getParent().getMbo();
		// cp assets to leaseView
		leaseView.copyAssetsToContractAsset((AssetSetRemote) app.getDataBean("selectleaseassets").getMboSet());
		// Structure and child change events come first, then the associated assets table is
		// redrawn so the copied assets appear.
		this.structureChangedEvent(this);
        fireChildChangedEvent();
        app.getDataBean("associatedassets_assetloc_table").refreshTable();
        sessionContext.queueRefreshEvent();
		
		return 1;
	}

}
