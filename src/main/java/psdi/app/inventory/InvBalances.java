package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;

/**
 * The current balance of an item in one bin, lot and condition of a storeroom.
 */
public class InvBalances extends Mbo implements InvBalancesRemote
{
	/**
	 * This is a plain record; adjustments are made by InvBalancesSet.
	 */
	public InvBalances(MboSet ms) throws RemoteException
	{
		super(ms);
	}
}
