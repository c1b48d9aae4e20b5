package psdi.app.inventory;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXException;

/**
 * An inventory usage, as its callers see it.
 */
public interface InvUseRemote extends MboRemote
{
	public String getStatus() throws MXException, RemoteException;
}
