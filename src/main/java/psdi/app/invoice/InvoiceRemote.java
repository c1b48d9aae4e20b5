/*
 * Remote operations of an invoice, carried out by Invoice.
 */
package psdi.app.invoice;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A vendor's invoice.
 */
public interface InvoiceRemote extends MboRemote
{
	/**
	 * Clears the vendor only while the invoice has no lines.
	 */
	public void nullVendor() throws MXException, RemoteException;

	/**
	 * Throws unless the invoice's internal status is ENTERED.
	 */
	public void canCopyPOLines() throws MXException, RemoteException;
}
