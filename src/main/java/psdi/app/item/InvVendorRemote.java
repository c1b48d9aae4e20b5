package psdi.app.item;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A vendor of an item, as its callers see it.
 */
public interface InvVendorRemote extends MboRemote
{
	public String getBasicInvVendorSql() throws MXException, RemoteException;

	/**
	 * Returns external status values, already wrapped in parentheses for an IN list.
	 */
	public String getPOStatusString() throws MXException, RemoteException;
}
