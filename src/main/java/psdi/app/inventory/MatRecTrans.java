package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A material receipt or transfer; for a shipment of rotating items, the receipt of one asset.
 */
public class MatRecTrans extends Mbo implements MatRecTransRemote
{
	public MatRecTrans(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * Moves the received rotating asset into the receiving storeroom and bin, all of it
	 * accepted.
	 */
	public void transferForRotatingShipments() throws MXException, RemoteException
	{
		// With no asset, nothing moves, but the quantity is still all accepted.
		MboRemote asset = isNull("rotassetnum") ? null : getMboSet("ROTASSET").getMbo(0);
		if (asset != null)
		{
			asset.setValue("location", getString("tostoreloc"), 11L);
			asset.setValue("binnum", getString("tobin"), 11L);
		}
		// Accepted and rejected always add up to the quantity: all one way, none the other.
		setValue("acceptedqty", getDouble("quantity"), 11L);
		setValue("rejectqty", 0.0D, 11L);
	}

	/**
	 * Rejects the whole receipt of the rotating asset, which stays where it was shipped from,
	 * and completes the receipt.
	 */
	public void rejectsForRotatingShipments() throws MXException, RemoteException
	{
		setValue("rejectqty", getDouble("quantity"), 11L);
		setValue("acceptedqty", 0.0D, 11L);
		// Stored as the external value of internal COMP.
		setValue("status", getTranslator().toExternalDefaultValue("RECEIPTSTATUS", "COMP", this), 11L);
	}
}
