package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A set of inventory records, as the reconcile balances dialog sees it.
 */
public interface InventorySetRemote extends MboSetRemote
{
	/**
	 * The first tests costing by LIFO or FIFO, the second a count above a balance. A reconcile
	 * needs both before asking for a cost.
	 */
	public boolean checkInvLifoFifoCostForReconcile() throws MXException, RemoteException;

	public boolean needLifoFifoforReconcile() throws MXException, RemoteException;

	public void totalReconcileErrors() throws MXException, RemoteException;
}
