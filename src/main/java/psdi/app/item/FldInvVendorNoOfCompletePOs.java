/*
 * Counts how many purchase orders from this vendor have a line for the item whose receipts are all
 * complete. It matches the item and item set, the conditions from getBasicInvVendorSql, and the
 * status list from getPOStatusString. The count is stored as text when the field is initialized.
 */
package psdi.app.item;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class FldInvVendorNoOfCompletePOs extends MboValueAdapter
{
	public FldInvVendorNoOfCompletePOs(MboValue mbv) throws MXException
	{
		super(mbv);
	}

	public void initValue() throws MXException, RemoteException
	{
		MboRemote invVendorRemote = (MboRemote) getMboValue().getMbo();	
		// :yes binds the YES value for receiptscomplete, so only PO lines with every receipt in
		// are counted.
		String whereClause = new String("select ponum from poline where itemnum = :2 and itemsetid = :3 and " +
									((InvVendorRemote) invVendorRemote).getBasicInvVendorSql() +
									" and receiptscomplete = :yes");

		SqlFormat sql = new SqlFormat(invVendorRemote.getUserInfo(), "vendor = :1 and status in " + 
									((InvVendorRemote) invVendorRemote).getPOStatusString() +
									"and ponum in (" + whereClause + ")");
		sql.setObject(1, "INVVENDOR", "VENDOR", invVendorRemote.getString("vendor"));
		sql.setObject(2, "INVVENDOR", "ITEMNUM", invVendorRemote.getString("itemnum"));
		sql.setObject(3, "INVVENDOR", "ITEMSETID", invVendorRemote.getString("itemsetid"));
		MboSetRemote poSetRemote = ((Mbo) invVendorRemote).getMboSet("$CompletePOs", "PO", sql.format());
		// Each purchase order is counted once, even when it has several matching lines, because
		// lines only select ponum values through the "in" subquery.
		Integer poCount = new Integer(poSetRemote.count());
		getMboValue().setValue(poCount.toString(), 11L);
	}
}
