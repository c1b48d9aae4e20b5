/*
 * Exposes an inventory usage remotely; InvUse answers these calls from its status, usage type and
 * lines.
 */
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.MboSetRemote;
import psdi.mbo.StatefulMboRemote;
import psdi.util.MXException;

/**
 * An inventory usage, as its callers see it.
 */
public interface InvUseRemote extends StatefulMboRemote
{
	public String getStatus() throws MXException, RemoteException;

	public boolean isIssue() throws MXException, RemoteException;

	public boolean isTransfer() throws MXException, RemoteException;

	public void validatedata() throws MXException, RemoteException;

	/**
	 * Cancelled or entered targets pass unchecked; others need a live line, then validatedata.
	 */
	public void validateLines(String status) throws MXException, RemoteException;

	public void setShipmentLines() throws MXException, RemoteException;

	/**
	 * Reserved 10, staged 3, shipped 2 gives a line of 5.
	 */
	public void copyInvReserveSetForInvUse(MboSetRemote invReserveSet) throws MXException, RemoteException;
}
