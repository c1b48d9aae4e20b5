/*
 * Makes the set of purchase orders. The framework calls getMboInstance for each row it loads or
 * adds, and that call returns a PO.
 */
package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of purchase orders.
 */
public class POSet extends MboSet
{
	public POSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new PO(ms);
	}
}
