package psdi.app.item;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXApplicationException;
import psdi.util.MXException;

/**
 * An item of an item set: whether it is rotating (tracked one asset at a time), lotted, and
 * kept by condition.
 */
public class Item extends Mbo implements ItemRemote
{
	public Item(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	public boolean isRotating() throws MXException, RemoteException
	{
		return getBoolean("rotating");
	}

	/**
	 * Lotted when the lot type is the internal LOT of the LOTTYPE domain.
	 */
	public boolean isLotted() throws MXException, RemoteException
	{
		// Checked for null first, then compared by internal value, so any synonym of LOT still
		// counts.
		return !isNull("lottype") && "LOT".equals(getTranslator().toInternalString("LOTTYPE", getString("lottype"), this));
	}

	public boolean isConditionEnabled() throws MXException, RemoteException
	{
		return getBoolean("conditionenabled");
	}

	/**
	 * A kit is stocked in a storeroom only once it has components (ITEMSTRUCT); any other item
	 * may be.
	 */
	public void canAddKitToStore() throws MXException, RemoteException
	{
		// Only kits are checked; an item that isn't a kit always passes.
		if (getBoolean("iskit") && getMboSet("KITCOMPONENTS").isEmpty())
			throw new MXApplicationException("item", "kitHasNoComponents", new Object[] {getString("itemnum")});
	}

	/**
	 * The components of a kit stay as they are while a storeroom holds the kit.
	 */
	public void canModifyKitStructure() throws MXException, RemoteException
	{
		// Totals curbaltotal over all the item's inventory rows; a total of zero or less lets the
		// kit change.
		if (getBoolean("iskit") && getMboSet("INVENTORY").sum("curbaltotal") > 0)
			throw new MXApplicationException("item", "kitInStore", new Object[] {getString("itemnum")});
	}
}
