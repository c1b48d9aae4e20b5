/*
 * Holds a set of item vendor records, which callers reach as an MboSet.
 */
package psdi.app.item;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of item vendors.
 */
public class InvVendorSet extends MboSet
{
	public InvVendorSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * The framework calls this for each record it reads or adds, so every member is an InvVendor.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new InvVendor(ms);
	}
}
