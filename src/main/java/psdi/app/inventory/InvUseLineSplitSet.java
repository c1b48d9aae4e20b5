package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.Mbo;
import psdi.mbo.MboServerInterface;
import psdi.mbo.MboSet;
import psdi.util.MXException;

/**
 * Set of split usage lines: the part of a usage line taken from one bin, lot or rotating asset.
 */
public class InvUseLineSplitSet extends MboSet
{
	public InvUseLineSplitSet(MboServerInterface ms) throws RemoteException
	{
		super(ms);
	}

	/**
	 * Every row is an InvUseLineSplit, so its add defaults and balance check apply.
	 */
	protected Mbo getMboInstance(MboSet ms) throws MXException, RemoteException
	{
		return new InvUseLineSplit(ms);
	}
}
