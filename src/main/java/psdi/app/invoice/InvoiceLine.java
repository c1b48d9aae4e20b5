package psdi.app.invoice;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A line of an invoice (INVOICELINE).
 */
public class InvoiceLine extends Mbo implements InvoiceLineRemote
{
	public InvoiceLine(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * The costs of a line are distributed while its invoice is entered and the line has a cost.
	 */
	public void canDistributeIssueInvoiceLine() throws MXException, RemoteException
	{
		((Invoice) getOwner()).checkEntered("cannotDistribute");
		if (getDouble("linecost") == 0)
			throw new MXApplicationException("invoice", "noLineCost", new Object[] {getString("invoicelinenum")});
	}
}
