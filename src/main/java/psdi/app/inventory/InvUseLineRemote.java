package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * An inventory usage line, as its callers see it.
 */
public interface InvUseLineRemote extends MboRemote
{
	/**
	 * These test the line's internal INVUSETYPE value. A line with no type answers false to all
	 * three.
	 */
	public boolean isIssue() throws MXException, RemoteException;

	public boolean isTransfer() throws MXException, RemoteException;

	public boolean isReturn() throws MXException, RemoteException;
}
