package psdi.app.item;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * A commodity: a group (no parent) or a code under a group.
 */
public class Commodity extends Mbo implements CommodityRemote
{
	public Commodity(MboSet ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * A commodity is a service commodity when its set serves the service commodities
	 * application, or when its isservice flag is set.
	 */
	public boolean isServiceCommodity() throws MXException, RemoteException
	{
		// The set's service flag wins over the record's own value.
		if (getThisMboSet() instanceof CommoditySet && ((CommoditySet)getThisMboSet()).isService())
			return true;
		// Objects without an isservice attribute are never service commodities; checking first
		// avoids reading an attribute that isn't there.
		return ((psdi.mbo.MboSet)getThisMboSet()).getMboSetInfo().getMboValueInfo("isservice") != null && getBoolean("isservice");
	}
}
