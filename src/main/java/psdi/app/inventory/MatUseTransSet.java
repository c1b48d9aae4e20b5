/*
 * Each issue or return row of this set is built as a MatUseTrans.
 */
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of material use transactions: issues and returns.
 */
public class MatUseTransSet extends MboSet implements MatUseTransSetRemote
{
	public MatUseTransSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * A new row saved under an owner takes its quantity off the matching balance and off the
	 * inventory.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new MatUseTrans(ms);
	}
}
