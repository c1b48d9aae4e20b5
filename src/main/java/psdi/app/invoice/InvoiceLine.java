package psdi.app.invoice;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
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
	 * A line added under an invoice takes its number and site and the next line number, and its
	 * cost goes whole to one distribution row (INVOICECOST).
	 */
	public void add() throws MXException, RemoteException
	{
		super.add();
		MboRemote invoice = getOwner();
		// Outside an invoice (no owner, or an owner of another object), the line keeps super.add's
		// defaults and gets no cost row.
		if (invoice == null || !invoice.isBasedOn("INVOICE"))
			return;
		setValue("invoicenum", invoice.getString("invoicenum"), NOACCESSCHECK);
		setValue("siteid", invoice.getString("siteid"), NOACCESSCHECK);
		int lineNum = 0;
		MboSetRemote lines = getThisMboSet();
		MboRemote line;
		for (int i = 0; (line = lines.getMbo(i)) != null; i++)
			lineNum = Math.max(lineNum, line.getInt("invoicelinenum"));
		setValue("invoicelinenum", lineNum + 1, NOACCESSCHECK);
		// Filled after the line number is set, so the cost row carries the number just chosen.
		MboRemote cost = getMboSet("INVOICECOST").add(NOACCESSCHECK);
		cost.setValue("invoicenum", getString("invoicenum"), NOACCESSCHECK);
		cost.setValue("invoicelinenum", getInt("invoicelinenum"), NOACCESSCHECK);
		cost.setValue("siteid", getString("siteid"), NOACCESSCHECK);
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
