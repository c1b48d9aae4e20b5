/*
 * Each instance is a row of a non-persistent where-used list under an Inventory owner. It records
 * in its newrow attribute whether it was added or deleted, and both actions also mark the row as
 * modified. Deleting a row that carries a positive spare-part id also deletes the matching
 * spare-part record right away.
 */
package psdi.app.inventory.virtual;

import java.rmi.RemoteException;

import psdi.app.asset.SparePart;
import psdi.app.asset.SparePartSet;
import psdi.app.inventory.Inventory;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.mbo.NonPersistentMbo;
import psdi.mbo.SqlFormat;
import psdi.util.MXException;

/**
 * 
 * WhereUsed is a Non-Persistent Mbo.
 * New rows are flagged "A" and deleted rows "D" in the newrow attribute;
 * deleting a row also removes the matching spare part record.
 * 
 */
public class WhereUsed extends NonPersistentMbo implements MboRemote
{

	/**
	 * 
	 * @param ms
	 * @throws MXException
	 * @throws RemoteException
	 */
	public WhereUsed(MboSet ms) throws MXException, RemoteException
	{
		super(ms);
	}

	public void add() throws MXException, RemoteException
	{
		super.add();
		// itemsetid is taken from the owner, so a new row shares its owner's item set.
		setValue("itemsetid", getOwner().getString("itemsetid"), 11L);
		setValue("newrow", "A", 11L);
		setModified(true);
	}

	public void init() throws MXException
	{
		super.init();
	}

	public void delete(long access) throws MXException, RemoteException
	{
		super.delete(access);
		// Spare parts are removed only for a positive sparepartid. Zero or an empty value skips
		// the lookup.
		if (getInt("sparepartid") > 0)
		{

			Inventory oInventory = (Inventory)getOwner();
			// The lookup key combines the owner's item and item set with this row's asset and
			// site.
			SqlFormat sql = new SqlFormat(getUserInfo(),
					"itemnum=:1 and itemsetid=:2 and assetnum=:3 and siteid=:4");
			sql.setObject(1, "ITEM", "ITEMNUM", oInventory.getString("itemnum"));
			sql.setObject(2, "ITEM", "ITEMSETID", oInventory.getString("itemsetid"));
			sql.setObject(3, "ASSET", "ASSETNUM", getString("assetnum"));
			sql.setObject(4, "SITE", "SITEID", getString("Siteid"));

			SparePartSet sparePartSet = (SparePartSet) this.getMboSet("$sparePartForWhereUse", "SPAREPART", sql.format());
			SparePart sparePart = (SparePart) sparePartSet.getMbo(0);
			// If no spare part matches, only the deletion flag and the modified mark are applied.
			if (sparePart != null)
			{				
				sparePart.deleteSparePart(getInt("sparepartid"));
			}

		}
                setModified(true);
		setValue("newrow", "D", MboConstants.NOACCESSCHECK);
	}

}
