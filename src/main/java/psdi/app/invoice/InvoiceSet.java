/*
 * Each row of this set is built as an Invoice, whose status checks and vendor clearing callers
 * reach through InvoiceRemote.
 */
package psdi.app.invoice;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;

/**
 * The invoices (INVOICE).
 */
public class InvoiceSet extends MboSet
{
	public InvoiceSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		return new Invoice(ms);
	}

}
