package psdi.webclient.beans.common;

import java.rmi.RemoteException;

import psdi.mbo.MboRemote;
import psdi.util.MXAccessException;
import psdi.util.MXApplicationException;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;

/**
 * The main bean of an application whose records have a status (psdi.mbo.StatefulMbo); the status
 * changes themselves go through the application's change status dialog (ChangeStatusBean).
 */
public class StatefulAppBean extends AppBean
{
	// the status that the status button pressed aims at, and the signature option of the button
	protected String targetStatusOption = null;
	protected String statusChangeButtonSigoption = null;

	/**
	 * The checks of a status button before its dialog opens: a record to change, saved, and the
	 * button's signature option granted to the user.
	 */
	public int STATUSSUB() throws MXException, RemoteException
	{
		// The checks run in order: a record exists, then it is saved, then the signature option is
		// granted.
		MboRemote record = getMbo();
		if (record == null)
		{
			throw new MXApplicationException("jspmessages", "table_noselectedrows");
		}
		// A record not yet saved in the database cannot change status, so the user is told to save
		// first.
		if (record.toBeAdded())
		{
			throw new MXApplicationException("jspmessages", "savecontinue");
		}
		// A null signature option means the button needs none.
		if (statusChangeButtonSigoption != null && !hasSigOptionAccess(statusChangeButtonSigoption))
		{
			throw new MXAccessException("access", "notauthorized", new Object[] {statusChangeButtonSigoption});
		}
		return 1;
	}
}
