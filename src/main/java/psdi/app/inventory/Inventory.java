package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;
import psdi.mbo.MboSetRemote;

/**
 * An item stocked in a storeroom of a site, with its default bin, its balances and its costs.
 */
public class Inventory extends Mbo implements InventoryRemote
{
	public Inventory(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * The cost at which the item is issued in the condition (the asset's condition when none
	 * is given): the average, standard or last cost of its INVCOST record, as the inventory's
	 * cost type says; 0 with no cost record.
	 */
	public double getDefaultIssueCost(MboRemote asset, String conditionCode) throws MXException, RemoteException
	{
		// The asset's condition is used only when no condition is given.
		if ((conditionCode == null || conditionCode.equals("")) && asset != null)
			conditionCode = asset.getString("conditioncode");
		String where = "itemnum = :itemnum and itemsetid = :itemsetid and location = :location and siteid = :siteid and "
			+ (conditionCode == null || conditionCode.equals("") ? "conditioncode is null" : "conditioncode = :1");
		SqlFormat sqf = new SqlFormat(this, where);
		sqf.setString(1, conditionCode);
		// Null and empty conditions get different set names ("$INVCOSTnull" and "$INVCOST") but
		// the same query.
		MboRemote cost = getMboSet("$INVCOST" + conditionCode, "INVCOST", sqf.format()).getMbo(0);
		if (cost == null)
			return 0.0D;
		// With no cost type, AVERAGE is used. Any type besides STANDARD and AVERAGE, LIFO or FIFO
		// for example, gets the last cost.
		String costType = isNull("costtype") ? "AVERAGE" : getTranslator().toInternalString("COSTTYPE", getString("costtype"), this);
		if (costType.equals("STANDARD"))
			return cost.getDouble("stdcost");
		if (costType.equals("AVERAGE"))
			return cost.getDouble("avgcost");
		return cost.getDouble("lastcost");
	}

	/**
	 * The balance of the item in this storeroom in the bin, lot and condition (an empty one
	 * matches an empty column), or null.
	 */
	public MboRemote getInvBalanceRecord(String binnum, String lotnum, String conditionCode) throws MXException, RemoteException
	{
		SqlFormat sqf = new SqlFormat(this, "itemnum = :itemnum and itemsetid = :itemsetid and location = :location and siteid = :siteid and "
			+ match("binnum", binnum, 1) + " and " + match("lotnum", lotnum, 2) + " and " + match("conditioncode", conditionCode, 3));
		sqf.setString(1, binnum);
		sqf.setString(2, lotnum);
		sqf.setString(3, conditionCode);
		// One named set per bin, lot and condition; a null value becomes "null" in the name.
		return getMboSet("$INVBAL_" + binnum + "_" + lotnum + "_" + conditionCode, "INVBALANCES", sqf.format()).getMbo(0);
	}

	/**
	 * match("lotnum", "", 2) gives "lotnum is null"; match("lotnum", "L1", 2) gives "lotnum = :2".
	 */
	static String match(String column, String value, int bind)
	{
		return value == null || value.equals("") ? column + " is null" : column + " = :" + bind;
	}

	/**
	 * The internal value of the inventory's cost type (AVERAGE when none is given).
	 */
	public String getCostType() throws MXException, RemoteException
	{
		return isNull("costtype") ? "AVERAGE" : getTranslator().toInternalString("COSTTYPE", getString("costtype"), this);
	}

	/**
	 * Each selected asset becomes an asset that the item is issued to (ISSUEMULTI of the issue
	 * record): a row of the item, its storeroom and the asset.
	 */
	public void copyAssetsForIssue(MboSetRemote assets, MboRemote issueTo) throws MXException, RemoteException
	{
		// Rows are added to the issue record's ISSUEMULTI set and are not saved here.
		MboSetRemote multi = issueTo.getMboSet("ISSUEMULTI");
		// Only selected assets are copied; with none selected nothing is added.
		for (Object o : assets.getSelection())
		{
			MboRemote asset = (MboRemote) o;
			MboRemote row = multi.add(NOACCESSCHECK);
			row.setValue("itemnum", getString("itemnum"), NOACCESSCHECK);
			row.setValue("storeloc", getString("location"), NOACCESSCHECK);
			row.setValue("assetnum", asset.getString("assetnum"), NOACCESSCHECK);
			// The site comes from the asset, not the inventory.
			row.setValue("siteid", asset.getString("siteid"), NOACCESSCHECK);
		}
	}
}
