/*
 * Each row of this set is built as an InvoiceLine, which on add takes the next line number and one
 * cost row.
 */
package psdi.app.invoice;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;

/**
 * The invoicelines (INVOICELINE).
 */
public class InvoiceLineSet extends MboSet
{
	public InvoiceLineSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		return new InvoiceLine(ms);
	}

}
