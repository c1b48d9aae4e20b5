package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A purchase order line, as its callers see it.
 */
public interface POLineRemote extends MboRemote
{
	/**
	 * Whether the line orders a service rather than material.
	 */
	public boolean isServiceType() throws MXException, RemoteException;

	/**
	 * Whether what the line orders is inspected before it counts as received.
	 */
	public boolean isInspectionRequired() throws MXException, RemoteException;
}
