package psdi.webclient.beans.servicedesk;

import java.rmi.RemoteException;

import psdi.app.ticket.TicketRemote;
import psdi.util.MXException;
import psdi.webclient.system.beans.AppBean;

/**
 * The application bean of tickets (service requests, incidents and problems).
 */
public class TicketAppBean extends AppBean
{
	/**
	 * Puts the current ticket, one in history, back in edit history mode, so that its history
	 * records may be changed again.
	 */
	public int EDITHIST() throws MXException, RemoteException
	{
		TicketRemote ticket = (TicketRemote) getMbo();
		if (ticket != null)
		{
			ticket.editHistory();
			refreshTable();
		}
		return 1;
	}
}
