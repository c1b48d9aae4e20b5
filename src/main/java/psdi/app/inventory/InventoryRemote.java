package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * An inventory record, as its callers see it.
 */
public interface InventoryRemote extends MboRemote
{
	public String getCostType() throws MXException, RemoteException;
}
