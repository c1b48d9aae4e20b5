package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * A set of inventory balances, as the adjust current balance dialog sees it.
 */
public interface InvBalancesSetRemote extends MboSetRemote
{
	public boolean checkSpecifyCost() throws MXException, RemoteException;

	/**
	 * Call totalCurBalErrors afterwards to warn of the rows refused.
	 */
	public void adjustCurrentBalance() throws MXException, RemoteException;

	public void totalCurBalErrors() throws MXException, RemoteException;
}
