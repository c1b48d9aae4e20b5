package psdi.app.asset.virtual;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.NonPersistentMboSetRemote;
import psdi.util.MXException;

/**
 * The asset whose contracts are viewed (VIEWCONTINPUT), as its callers see it.
 */
public interface ViewContInputSetRemote extends NonPersistentMboSetRemote
{
	public void setAttributeName(String attributeName) throws RemoteException;

	/**
	 * A null or empty value leaves the asset to the owner's attribute when setup runs.
	 */
	public void setAssetValueIfZombie(String assetValue) throws RemoteException;

	public MboRemote setup() throws MXException, RemoteException;
}
