/*
 * Computes an inventory vendor's average delivery time in days from material receipts. initValue
 * picks, for every PO line of the item, model and manufacturer, the receipt with the latest actual
 * date. For each such receipt whose PO vendor matches this record's vendor, it adds the whole days
 * between order date and receipt. It then divides the total by the number of receipts found and
 * stores the whole-day result.
 */
package psdi.app.item;

import java.rmi.RemoteException;
import java.util.Date;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.mbo.MboValue;
import psdi.mbo.MboValueAdapter;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

public class FldInvVendorAvgDeliveryTime extends MboValueAdapter
{
	public FldInvVendorAvgDeliveryTime(MboValue mbv) throws MXException
	{
		super(mbv);
	}

	public void initValue() throws MXException, RemoteException
	{
		MboRemote invVendorRemote = (MboRemote) getMboValue().getMbo();	
		StringBuffer whereClause = new StringBuffer();
		// An empty model number or manufacturer is matched with "is null", because a bound empty
		// value would not match a null column.
		if(invVendorRemote.getString("modelnum").equals(""))
			whereClause.append("modelnum is null and ");
		else
			whereClause.append("modelnum = :3 and ");

		if(invVendorRemote.getString("manufacturer").equals(""))
			whereClause.append("manufacturer is null ");
		else
			whereClause.append("manufacturer = :4 ");

		// The subquery keeps, for each ponum and polinenum, only the rows at that line's latest
		// actualdate, so earlier partial receipts are left out.
		String fullWhereClause = "itemnum = :1 and " + 
		"itemsetid = :2 and " +
		whereClause.toString() +
		"and actualdate in (select max(actualdate) from matrectrans a " +
						"where a.itemnum = :1 and " +
						"a.itemsetid = :2 and " +
						whereClause.toString() + " and " +
						"a.ponum = matrectrans.ponum and a.polinenum = matrectrans.polinenum)";
		SqlFormat sql = new SqlFormat(invVendorRemote.getUserInfo(), fullWhereClause);
		sql.setObject(1, "INVVENDOR", "itemnum", invVendorRemote.getString("itemnum"));
		sql.setObject(2, "INVVENDOR", "itemsetid", invVendorRemote.getString("itemsetid"));
		sql.setObject(3, "INVVENDOR", "modelnum", invVendorRemote.getString("modelnum"));
		sql.setObject(4, "INVVENDOR", "manufacturer", invVendorRemote.getString("manufacturer"));
		MboSetRemote matRecTransSetRemote = ((Mbo) invVendorRemote).getMboSet("$matsPOs", "MATRECTRANS", sql.format());
		int sumDays = 0;
		int matCount = 0;
		// Reads rows until getMbo returns null, so no count query is needed first.
		for(int i = 0;;i++)
		{
			MboRemote matRecRemote = matRecTransSetRemote.getMbo(i);
			if(matRecRemote == null)
				break;
			// Counted for every row returned, while only rows whose PO vendor matches add days
			// below.
			matCount ++;
			Date actualDate = matRecRemote.getDate("actualdate");
			MboRemote poRemote = matRecRemote.getMboSet("PO").getMbo(0);
			if(poRemote != null && poRemote.getString("vendor").equals(invVendorRemote.getString("vendor")))
			{
				Date orderDate = poRemote.getDate("orderdate");
				// Dividing milliseconds by 86400000 gives whole days since the epoch. For example,
				// an order on day 19000 and a receipt on day 19005 add 5.
				long actualDateInLong = actualDate.getTime()/86400000;
				long orderDateInLong = orderDate.getTime()/86400000;
				sumDays = sumDays + (int)(actualDateInLong - orderDateInLong);
			}
		}
		// Integer division drops any fraction. For example, rows adding 5 and 4 days out of 3 rows
		// found give 9/3 = 3. With no rows the value is 0, which avoids dividing by zero.
		getMboValue().setValue(matCount == 0 ? 0 : sumDays/matCount, 2L);
	}
}
