package psdi.app.invoice;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A line of a vendor's invoice.
 */
public interface InvoiceLineRemote extends MboRemote
{
	/**
	 * Throws when the invoice isn't entered or the line cost is zero.
	 */
	public void canDistributeIssueInvoiceLine() throws MXException, RemoteException;
}
