/*
 * Each row of this set of receipts and transfers is built as a MatRecTrans.
 */
package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of material receipt and transfer transactions.
 */
public class MatRecTransSet extends MboSet implements MatRecTransSetRemote
{
	public MatRecTransSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * Rows built here can accept a rotating shipment into the receiving bin or reject it whole.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new MatRecTrans(ms);
	}
}
