package psdi.app.company;

import java.rmi.RemoteException;

import psdi.app.item.CommoditySetRemote;
import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;

/**
 * The commodity groups and codes that a company supplies (COMPCOMMODITY). Group rows hold the group in COMMODITY and no
 * COMMODITYGROUP; code rows hold their group in COMMODITYGROUP.
 */
public class CompCommoditySet extends MboSet implements CompCommoditySetRemote
{
	public CompCommoditySet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	protected Mbo getMboInstance(MboSet ms) throws RemoteException
	{
		return new Mbo(ms);
	}

	/**
	 * The selected commodity groups that the set does not hold yet become group rows.
	 */
	public void copyFromCommodityGroupSet(CommoditySetRemote groups) throws MXException, RemoteException
	{
		copy(groups, null);
	}

	/**
	 * The selected commodity codes that the set does not hold yet become code rows of the group.
	 */
	public void copyFromCommodityCodeSet(CommoditySetRemote codes, String group) throws MXException, RemoteException
	{
		copy(codes, group);
	}

	/**
	 * Each selected record becomes a row owned by the set's owner, unless a row not marked for
	 * deletion already holds its commodity. A null group leaves COMMODITYGROUP unset, which makes
	 * the row a group row.
	 */
	private void copy(MboSetRemote source, String group) throws MXException, RemoteException
	{
		MboRemote owner = getOwner();
		for (Object o : source.getSelection())
		{
			MboRemote commodity = (MboRemote) o;
			// Rows added earlier in this loop count too, so a selection that names a commodity
			// twice yields one row.
			if (holds(commodity.getString("commodity")))
				continue;
			MboRemote row = add(NOACCESSCHECK);
			// The owner key, ORGID and ITEMSETID come from the owner and the selection, so the new
			// row matches both.
			row.setValue(getOwnerKey(), owner.getString(getOwnerKey()), NOACCESSCHECK);
			row.setValue("orgid", owner.getString("orgid"), NOACCESSCHECK);
			row.setValue("itemsetid", commodity.getString("itemsetid"), NOACCESSCHECK);
			row.setValue("commodity", commodity.getString("commodity"), NOACCESSCHECK);
			if (group != null)
				row.setValue("commoditygroup", group, NOACCESSCHECK);
		}
	}

	/**
	 * The attribute that ties a row to its owner.
	 */
	protected String getOwnerKey()
	{
		return "company";
	}

	/**
	 * Only COMMODITY is compared, not the group or item set; a row marked for deletion does not
	 * count.
	 */
	private boolean holds(String commodity) throws MXException, RemoteException
	{
		MboRemote row;
		for (int i = 0; (row = getMbo(i)) != null; i++)
			if (!row.toBeDeleted() && row.getString("commodity").equals(commodity))
				return true;
		return false;
	}
}
