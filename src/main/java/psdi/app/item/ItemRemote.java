/*
 * Declares the item checks that Item implements for remote callers.
 */
package psdi.app.item;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * An item, as its callers see it.
 */
public interface ItemRemote extends MboRemote
{
	/**
	 * This and the next two flags are read from the item's own attributes.
	 */
	public boolean isRotating() throws MXException, RemoteException;

	public boolean isLotted() throws MXException, RemoteException;

	public boolean isConditionEnabled() throws MXException, RemoteException;

	/**
	 * Returns quietly when allowed; the implementation throws for a kit without components.
	 */
	public void canAddKitToStore() throws MXException, RemoteException;

	public void canModifyKitStructure() throws MXException, RemoteException;
}
