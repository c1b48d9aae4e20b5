package psdi.app.invoice;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * A vendor's invoice (INVOICE), its lines (INVOICELINE) with their cost distribution
 * (INVOICECOST); its status is a value of IVSTATUS.
 */
public class Invoice extends Mbo implements InvoiceRemote
{
	public Invoice(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * An invoice with no lines yet has its vendor cleared, so that the lines copied in give it.
	 */
	public void nullVendor() throws MXException, RemoteException
	{
		// Only while the invoice has no lines; once any line exists, the vendor is kept.
		if (getMboSet("INVOICELINE").isEmpty())
			setValueNull("vendor", NOACCESSCHECK);
	}

	/**
	 * Lines are copied from purchase orders only while the invoice is entered.
	 */
	public void canCopyPOLines() throws MXException, RemoteException
	{
		checkEntered("cannotCopyLines");
	}

	void checkEntered(String key) throws MXException, RemoteException
	{
		// Compared by internal value, so any synonym of ENTERED passes; the message shows the
		// external status.
		String status = getTranslator().toInternalString("IVSTATUS", getString("status"), this);
		if (!status.equals("ENTERED"))
			throw new MXApplicationException("invoice", key, new Object[] {getString("invoicenum"), getString("status")});
	}
}
