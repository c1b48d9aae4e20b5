package psdi.app.workorder;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * Remote view of a set of work orders.
 */
public interface WOSetRemote extends MboSetRemote
{
	/**
	 * The external values of an internal value of a synonym domain, comma separated, for the
	 * organization and site given (either may be null).
	 */
	public String getExternalValues(String domainId, String internalValue, String orgId, String siteId)
			throws MXException, RemoteException;

	/**
	 * Gives the new parent to each selected work order of the set. A null parent leaves them with
	 * none.
	 */
	public void changeWorkOrderParent(MboRemote newParent) throws MXException, RemoteException;
}
