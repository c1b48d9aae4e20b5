/*
 * Holds a set of items for remote callers.
 */
package psdi.app.item;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of items.
 */
public class ItemSet extends MboSet
{
	public ItemSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * The framework builds each read or added record here, so every member is an Item with its kit
	 * checks.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new Item(ms);
	}
}
