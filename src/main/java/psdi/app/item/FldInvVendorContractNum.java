/*
 * Fills an inventory vendor's contract number and contract type when the field is initialized. It
 * finds contracts for this vendor whose status is not one of the external values of the internal
 * CAN status. Each contract must also have a contract line for this item and item set that meets
 * getBasicInvVendorSql. The newest such contract by start date supplies both values.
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

public class FldInvVendorContractNum extends MboValueAdapter
{
	public FldInvVendorContractNum(MboValue mbv) throws MXException
	{
		super(mbv);
	}

	public void initValue() throws MXException, RemoteException
	{
		MboRemote invVendorRemote = (MboRemote) getMboValue().getMbo();	
		String whereClause = (new String("select contractnum from contractline where itemnum = :2 and itemsetid = :3 and ")) + ((InvVendorRemote)invVendorRemote).getBasicInvVendorSql();
		// toExternalList turns the internal CAN status into the list of its external
		// CONTRACTSTATUS values, so every synonym of a canceled status is excluded.
		SqlFormat sql = new SqlFormat(invVendorRemote.getUserInfo(), "vendor = :1 and status not in (" + getTranslator().toExternalList("CONTRACTSTATUS", "CAN", invVendorRemote) + ") and contractnum in (" + whereClause + ")");
		sql.setObject(1, "INVVENDOR", "vendor", invVendorRemote.getString("vendor"));
		sql.setObject(2, "INVVENDOR", "itemnum", invVendorRemote.getString("itemnum"));
		sql.setObject(3, "INVVENDOR", "itemsetid", invVendorRemote.getString("itemsetid"));
		MboSetRemote contractSetRemote = ((Mbo) invVendorRemote).getMboSet("$InvContract", "CONTRACT", sql.format());
		// The order is set before reset so that the query is run again with the new order.
		contractSetRemote.setOrderBy("startdate desc");
		contractSetRemote.reset();
		// Sorted by startdate descending, so the loop writes the first contract, the most recent,
		// and stops there.
		for(int i = 0;;i++)
		{
			MboRemote contractRemote = contractSetRemote.getMbo(i);
			// With no matching contract, the contract number and type are left as they were.
			if(contractRemote == null)
				return;
			invVendorRemote.setValue("contractnum", contractRemote.getString("contractnum"), NOACCESSCHECK);
			invVendorRemote.setValue("contracttype", contractRemote.getString("contracttype"), NOACCESSCHECK);
			return;
		}
	}
}
