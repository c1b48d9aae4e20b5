package psdi.app.po;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * A purchase order (PO): its vendor, status, currency and the rates to the organization's
 * base currencies.
 */
public class PO extends Mbo implements PORemote
{
	/**
	 * A purchase order has no logic of its own beyond Mbo.
	 */
	public PO(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
