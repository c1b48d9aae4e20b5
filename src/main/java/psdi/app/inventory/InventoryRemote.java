package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;
import psdi.mbo.MboSetRemote;

/**
 * An inventory record, as its callers see it.
 */
public interface InventoryRemote extends MboRemote
{
	/**
	 * The internal cost type, AVERAGE when none is set. The reconcile tests it for LIFO and FIFO.
	 */
	public String getCostType() throws MXException, RemoteException;

	public void copyAssetsForIssue(MboSetRemote assets, MboRemote issueTo) throws MXException, RemoteException;
}
