package psdi.webclient.beans.servicedesk;

import java.rmi.RemoteException;

import psdi.app.ticket.TicketRemote;
import psdi.mbo.MboConstants;
import psdi.mbo.MboRemote;
import psdi.mbo.MboSetRemote;
import psdi.util.MXException;
import psdi.webclient.beans.repfacility.FollowUpWithRepairFacilities;
import psdi.webclient.system.beans.AppBean;
import psdi.webclient.system.controller.Utility;

/**
 * The application bean of tickets (service requests, incidents and problems). A ticket is
 * followed up with a work order made in the create work order dialog (CreateWorkorderBean).
 */
public class TicketAppBean extends AppBean implements FollowUpWithRepairFacilities
{
	/**
	 * No access check, validation or action, so the ticket's values are copied as they are.
	 */
	private static final long NOCHECK = MboConstants.NOACCESSCHECK | MboConstants.NOVALIDATION_AND_NOACTION;

	/**
	 * Puts the current ticket, one in history, back in edit history mode, so that its history
	 * records may be changed again.
	 */
	public int EDITHIST() throws MXException, RemoteException
	{
		// The current record must be a TicketRemote.
		TicketRemote ticket = (TicketRemote) getMbo();
		if (ticket != null)
		{
			ticket.editHistory();
			refreshTable();
		}
		return 1;
	}

	/**
	 * A new work order in the set, filled from the current ticket: its description, asset,
	 * location, commodity and site, and the ticket named as its origin.
	 */
	public MboRemote createFollowUp(MboSetRemote workorderSet) throws MXException, RemoteException
	{
		MboRemote ticket = getMbo();
		if (ticket == null)
			return null;
		MboRemote wo = workorderSet.add();
		// Without an asset site, the work order keeps the site it was added with.
		if (!ticket.isNull("assetsiteid"))
			wo.setValue("siteid", ticket.getString("assetsiteid"), NOCHECK);
		wo.setValue("description", ticket.getString("description"), NOCHECK);
		wo.setValue("assetnum", ticket.getString("assetnum"), NOCHECK);
		wo.setValue("location", ticket.getString("location"), NOCHECK);
		wo.setValue("commoditygroup", ticket.getString("commoditygroup"), NOCHECK);
		wo.setValue("commodity", ticket.getString("commodity"), NOCHECK);
		markOrigin(ticket, wo);
		return wo;
	}

	/**
	 * The work order is saved only for a ticket that is itself saved (it names the ticket) and
	 * not in history; else the user is told why.
	 */
	public boolean canSaveFollowUp(MboRemote workorder) throws MXException, RemoteException
	{
		MboRemote ticket = getMbo();
		if (ticket == null || workorder == null)
			return false;
		String[] params = { ticket.getString("ticketid") };
		// A new or changed ticket is refused, since the work order would name a ticket not yet
		// saved.
		if (ticket.toBeAdded() || ticket.toBeSaved())
		{
			Utility.showMessageBox(sessionContext.getCurrentEvent(), "ticket", "followUpSaveTicket", params);
			return false;
		}
		if (ticket.getBoolean("historyflag"))
		{
			Utility.showMessageBox(sessionContext.getCurrentEvent(), "ticket", "followUpHistory", params);
			return false;
		}
		return true;
	}

	/**
	 * The work order names the ticket as its origin, whatever the dialog changed.
	 */
	public void beforeFollowUpSave(MboRemote workorder) throws MXException, RemoteException
	{
		// Set again just before the save, so changes the dialog made to these fields are undone.
		markOrigin(getMbo(), workorder);
	}

	/**
	 * Tells the number of the saved work order and reads the ticket's records again.
	 */
	public void afterFollowUpSave(MboRemote workorder) throws MXException, RemoteException
	{
		// Assumes the bean still has a current ticket.
		Utility.showMessageBox(sessionContext.getCurrentEvent(), "ticket", "followUpCreated", new String[] {workorder.getString("wonum"), getMbo().getString("ticketid")});
		refreshTable();
	}

	private void markOrigin(MboRemote ticket, MboRemote wo) throws MXException, RemoteException
	{
		// The origin is the ticket's id and its class.
		wo.setValue("origrecordid", ticket.getString("ticketid"), NOCHECK);
		wo.setValue("origrecordclass", ticket.getString("class"), NOCHECK);
	}
}
