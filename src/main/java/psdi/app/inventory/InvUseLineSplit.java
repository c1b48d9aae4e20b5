package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.mbo.SqlFormat;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * The part of a usage line taken from one bin, lot or rotating asset.
 */
public class InvUseLineSplit extends Mbo
{
	public InvUseLineSplit(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * A new split of a usage takes the usage's number and site.
	 */
	public void add() throws MXException, RemoteException
	{
		super.add();
		MboRemote invuse = getOwner();
		// A split under an owner other than a usage gets no usage number or site.
		if (invuse != null && invuse.isBasedOn("INVUSE"))
		{
			setValue("invusenum", invuse.getString("invusenum"), 11L);
			setValue("siteid", invuse.getString("siteid"), 11L);
		}
	}

	/**
	 * Refuses a split that takes more than the current balance of its bin, lot and condition
	 * in the storeroom; a split with no such balance has nothing to take.
	 */
	public void checkForNegativeBalance() throws MXException, RemoteException
	{
		// Empty bin, lot or condition values match null columns.
		SqlFormat sqf = new SqlFormat(this, "itemnum = :itemnum and itemsetid = :itemsetid and location = :fromstoreloc and siteid = :siteid and "
			+ Inventory.match("binnum", getString("frombin"), 1) + " and " + Inventory.match("lotnum", getString("fromlot"), 2)
			+ " and " + Inventory.match("conditioncode", getString("fromconditioncode"), 3));
		sqf.setString(1, getString("frombin"));
		sqf.setString(2, getString("fromlot"));
		sqf.setString(3, getString("fromconditioncode"));
		MboSetRemote balSet = getMboSet("$SPLITBALANCE", "INVBALANCES", sqf.format());
		// The named set stays with the split, so its where clause is set again and reread. Without
		// this, a changed bin or a newer balance would not be seen.
		balSet.setWhere(sqf.format());
		balSet.reset();
		MboRemote bal = balSet.getMbo(0);
		// With no balance record the split has 0 to take, so any quantity above 0 is refused.
		double curbal = bal == null ? 0.0D : bal.getDouble("curbal");
		if (getDouble("quantity") > curbal)
		{
			Object[] params = { getString("itemnum"), getString("fromstoreloc"), getString("frombin") };
			throw new MXApplicationException("inventory", "negativeBalance", params);
		}
	}
}
