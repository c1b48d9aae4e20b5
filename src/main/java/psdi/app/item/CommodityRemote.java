package psdi.app.item;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * A commodity group or code, as its callers see it.
 */
public interface CommodityRemote extends MboRemote
{
	/**
	 * True from the set's service flag or the record's isservice flag.
	 */
	public boolean isServiceCommodity() throws MXException, RemoteException;
}
