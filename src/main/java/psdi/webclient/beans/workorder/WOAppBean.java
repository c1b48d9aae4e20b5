package psdi.webclient.beans.workorder;

import java.rmi.RemoteException;

import psdi.app.workorder.WORemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;

/**
 * The application bean of work orders.
 */
public class WOAppBean extends AppBean
{
	/**
	 * Puts the current work order, one in history, back in edit history mode, so that its
	 * history records may be changed again.
	 */
	public int EDITHIST() throws MXException, RemoteException
	{
		WORemote wo = (WORemote) getMbo();
		if (wo != null)
		{
			wo.editHistory();
			refreshTable();
		}
		return 1;
	}
}
